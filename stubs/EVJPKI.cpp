// Stand-in for the missing native library EVJPKI: the JNI methods of WELRETRO.evCipher and
// WELRETRO.evEncode, done with Crypto++. Each returns EV_OK (1) with its result in m_nArg1,
// or EV_ERROR (-1) with m_nErrorCode and m_nErrorMsg set.
#define CRYPTOPP_ENABLE_NAMESPACE_WEAK 1
#include <jni.h>
#include <fstream>
#include <iterator>
#include <cryptopp/aes.h>
#include <cryptopp/arc4.h>
#include <cryptopp/base64.h>
#include <cryptopp/blowfish.h>
#include <cryptopp/cast.h>
#include <cryptopp/des.h>
#include <cryptopp/filters.h>
#include <cryptopp/idea.h>
#include <cryptopp/modes.h>
#include <cryptopp/osrng.h>
#include <cryptopp/pwdbased.h>
#include <cryptopp/rc2.h>
#include <cryptopp/rc5.h>
#include <cryptopp/seed.h>
#include <cryptopp/sha.h>
#include <cryptopp/skipjack.h>

using namespace CryptoPP;
typedef std::string str;
struct Err { const char *code; str msg; };

static const byte *B(const str &s) { return (const byte *)s.data(); }

static str randomBytes(size_t n) {
	str r(n, 0);
	AutoSeededRandomPool().GenerateBlock((byte *)&r[0], n);
	return r;
}

static str b64(const str &in) {
	str out;
	StringSource(in, true, new Base64Encoder(new StringSink(out), false));
	return out;
}

static str unb64(const str &in, const char *what) {
	str out;
	StringSource(in, true, new Base64Decoder(new StringSink(out)));
	if (b64(out) != in) throw Err{"1003", str(what) + " is not Base64"};
	return out;
}

static str readFile(const str &path) {
	std::ifstream f(path, std::ios::binary);
	if (!f) throw Err{"1005", "cannot read " + path};
	return str(std::istreambuf_iterator<char>(f), {});
}

static str writeFile(const str &path, const str &data) {
	std::ofstream f(path, std::ios::binary);
	if (!f.write(data.data(), data.size())) throw Err{"1005", "cannot write " + path};
	return "";
}

// Java text as UTF-8 bytes, and back.
static str get(JNIEnv *e, jstring s) {
	if (!s) throw Err{"1001", "argument is null"};
	jclass c = e->FindClass("java/lang/String");
	jbyteArray a = (jbyteArray)e->CallObjectMethod(s,
		e->GetMethodID(c, "getBytes", "(Ljava/lang/String;)[B"), e->NewStringUTF("UTF-8"));
	str r(e->GetArrayLength(a), 0);
	e->GetByteArrayRegion(a, 0, r.size(), (jbyte *)&r[0]);
	return r;
}

static void set(JNIEnv *e, jobject o, const char *field, const str &v) {
	jclass c = e->FindClass("java/lang/String");
	jbyteArray a = e->NewByteArray(v.size());
	e->SetByteArrayRegion(a, 0, v.size(), (const jbyte *)v.data());
	jobject s = e->NewObject(c, e->GetMethodID(c, "<init>", "([BLjava/lang/String;)V"), a, e->NewStringUTF("UTF-8"));
	e->SetObjectField(o, e->GetFieldID(e->GetObjectClass(o), field, "Ljava/lang/String;"), s);
}

template <class F> static jint run(JNIEnv *e, jobject o, F job) {
	Err err;
	try {
		set(e, o, "m_nArg1", job());
		return 1;
	} catch (Err &x) {
		err = x;
	} catch (Exception &x) {
		err = Err{"1004", x.what()};
	}
	set(e, o, "m_nErrorCode", err.code);
	set(e, o, "m_nErrorMsg", err.msg);
	return -1;
}

// Block ciphers: CBC with PKCS#7 padding, the random IV before the ciphertext.
template <class C> static str cbc(bool enc, const str &key, const str &in) {
	str out;
	if (enc) {
		str iv = randomBytes(C::BLOCKSIZE);
		typename CBC_Mode<C>::Encryption c(B(key), key.size(), B(iv));
		StringSource(in, true, new StreamTransformationFilter(c, new StringSink(out)));
		return iv + out;
	}
	if (in.size() < 2 * C::BLOCKSIZE) throw Err{"1004", "ciphertext is too short"};
	typename CBC_Mode<C>::Decryption c(B(key), key.size(), B(in));
	StringSource(in.substr(C::BLOCKSIZE), true, new StreamTransformationFilter(c, new StringSink(out)));
	return out;
}

static str rc4(bool, const str &key, const str &in) {
	str out(in);
	Weak::ARC4(B(key), key.size()).ProcessString((byte *)&out[0], out.size());
	return out;
}

struct Alg { size_t keyLength; str (*cipher)(bool, const str &, const str &); };

static const Alg &alg(jint id) {
	static const Alg algs[] = {{8, cbc<DES>}, {16, cbc<DES_EDE2>}, {24, cbc<DES_EDE3>},
		{16, cbc<SEED>}, {16, cbc<Blowfish>}, {16, cbc<AES>}, {16, cbc<CAST128>}, {16, cbc<IDEA>},
		{16, cbc<RC2>}, {16, cbc<RC5>}, {10, cbc<SKIPJACK>}, {5, rc4}, {16, rc4}};
	unsigned n = id - 0x03000001;
	if (n >= 13) throw Err{"1002", "unknown algorithm id " + std::to_string(id)};
	return algs[n];
}

static str crypt(bool enc, const str &key, jint id, const str &in) {
	const Alg &a = alg(id);
	str k = unb64(key, "key");
	if (k.size() != a.keyLength) throw Err{"1003", "key must be " + std::to_string(a.keyLength) + " bytes"};
	return a.cipher(enc, k, in);
}

#define JNI(cls, name, ...) extern "C" JNIEXPORT jint JNICALL Java_WELRETRO_##cls##_##name(JNIEnv *e, jobject o, __VA_ARGS__)

JNI(evCipher, nEVGenerateSecretKey, jint id) {
	return run(e, o, [&] { return b64(randomBytes(alg(id).keyLength)); });
}

JNI(evCipher, nEVDeriveSecretKeyFromPassword, jstring password, jint id) {
	return run(e, o, [&] {
		str p = get(e, password), salt = "EVJPKI" + std::to_string(id), k(alg(id).keyLength, 0);
		PKCS5_PBKDF2_HMAC<SHA256>().DeriveKey((byte *)&k[0], k.size(), 0, B(p), p.size(), B(salt), salt.size(), 10000);
		return b64(k);
	});
}

JNI(evCipher, nEVGenerateRandomNumber, jint length, jint) {
	return run(e, o, [&] {
		if (length < 1) throw Err{"1001", "length must be at least 1"};
		return b64(randomBytes(length));
	});
}

JNI(evCipher, nEVEncrypt, jstring text, jstring key, jint id) {
	return run(e, o, [&] { return b64(crypt(true, get(e, key), id, get(e, text))); });
}

JNI(evCipher, nEVDecrypt, jstring text, jstring key, jint id) {
	return run(e, o, [&] { return crypt(false, get(e, key), id, unb64(get(e, text), "ciphertext")); });
}

JNI(evCipher, nEVEncrypt_1File, jstring src, jstring dst, jstring key, jint id) {
	return run(e, o, [&] { return writeFile(get(e, dst), crypt(true, get(e, key), id, readFile(get(e, src)))); });
}

JNI(evCipher, nEVDecrypt_1File, jstring src, jstring dst, jstring key, jint id) {
	return run(e, o, [&] { return writeFile(get(e, dst), crypt(false, get(e, key), id, readFile(get(e, src)))); });
}

JNI(evEncode, nEVEncode, jstring text) {
	return run(e, o, [&] { return b64(get(e, text)); });
}

JNI(evEncode, nEVDecode, jstring text) {
	return run(e, o, [&] { return unb64(get(e, text), "text"); });
}

JNI(evEncode, nEVEncode_1File, jstring src, jstring dst) {
	return run(e, o, [&] { return writeFile(get(e, dst), b64(readFile(get(e, src)))); });
}

JNI(evEncode, nEVDecode_1File, jstring src, jstring dst) {
	return run(e, o, [&] { return writeFile(get(e, dst), unb64(readFile(get(e, src)), "file")); });
}
