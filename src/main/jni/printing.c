/*
 * Native library "printing": the frame checksum of the Posnet fiscal printer protocol, used by
 * FiscalPrinterPosnetProtocol. The checksum is the CRC-16/CCITT (polynomial 0x1021, initial value
 * 0) of the command bytes, written as four upper-case hexadecimal digits.
 */
#include <jni.h>
#include <stdio.h>

static unsigned short crc16(const unsigned char *data, int length)
{
	unsigned short crc = 0;
	for (int i = 0; i < length; i++)
	{
		crc ^= (unsigned short) (data[i] << 8);
		for (int bit = 0; bit < 8; bit++)
			crc = (crc & 0x8000) ? (unsigned short) ((crc << 1) ^ 0x1021) : (unsigned short) (crc << 1);
	}
	return crc;
}

static jstring toHex(JNIEnv *env, unsigned short crc)
{
	char text[5];
	snprintf(text, sizeof(text), "%04X", crc);
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL
Java_pl_zallatia_android_wapromobile_printing_fiskalPrinter_FiscalPrinterPosnetProtocol_checksum(JNIEnv *env, jclass cls, jstring text)
{
	if (text == NULL)
		return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	jsize length = (*env)->GetStringUTFLength(env, text);
	unsigned short crc = crc16((const unsigned char *) chars, length);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return toHex(env, crc);
}

JNIEXPORT jstring JNICALL
Java_pl_zallatia_android_wapromobile_printing_fiskalPrinter_FiscalPrinterPosnetProtocol_checksumFromBytes(JNIEnv *env, jclass cls, jbyteArray data, jint length)
{
	if (data == NULL || length < 0 || length > (*env)->GetArrayLength(env, data))
		return NULL;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	unsigned short crc = crc16((const unsigned char *) bytes, length);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return toHex(env, crc);
}
