/*
 * Standard Base64 encoding and decoding over byte arrays, using the A-Z, a-z, 0-9, '+', '/'
 * alphabet with '=' padding. A static block fills the reverse lookup table from the encode table.
 * encode packs each 3 input bytes into 24 bits and splits them into four 6-bit indices; decode
 * reverses this. Both return null for null input.
 */
package com.company.commlib.utils;

/**
 * @description Base64 编码实现类
 * @filename Base64.java
 */
public final class Base64
{
  private Base64()
  {
  }

  /**
   * Base64编码表
   */
  private static final byte[] ENCODE_TABLE = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
      'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
      'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
      '6', '7', '8', '9', '+', '/' };
  /**
   * Base64解码表
   */
  private static final byte[] DECODE_TABLE = new byte[128];

  /**
   * Maps each alphabet character's code back to its 6-bit index; characters outside the alphabet,
   * including '=', keep index 0.
   */
  static
  {
    for (int i = 0; i < ENCODE_TABLE.length; i++)
    {
      DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
    }
  }

  /**
   * Base64 编码
   * @param data 需要编码的字节数组
   * @return byte[] 编码后的字节数组
   */
  public static byte[] encode(byte[] data)
  {
    byte[] resultBuff = null;
    if (data != null)
    {
      int i = 0;
      // Four output chars per full 3-byte group, plus one padded group for any remainder; e.g. 5
      // bytes give 1*4 + 4 = 8.
      int resultlen = (data.length / 3) * 4 + ((data.length % 3 == 0) ? 0 : 4);
      resultBuff = new byte[resultlen];
      int j = 0;
      int k = 0;
      int codeUnit = 0;
      for (i = 0; i < data.length / 3; i++)
      {
        codeUnit = ((data[j++] & 0xFF) << 16) | ((data[j++] & 0xFF) << 8) | ((data[j++] & 0xFF));
        resultBuff[k++] = ENCODE_TABLE[(codeUnit >> 18) & 0x3F];
        resultBuff[k++] = ENCODE_TABLE[(codeUnit >> 12) & 0x3F];
        resultBuff[k++] = ENCODE_TABLE[(codeUnit >> 6) & 0x3F];
        resultBuff[k++] = ENCODE_TABLE[(codeUnit) & 0x3F];
      }
      codeUnit = 0;
      // Gathers the 0, 1 or 2 leftover bytes into the low bits of codeUnit.
      for (i = j; i < data.length; i++)
      {
        codeUnit <<= 8;
        codeUnit |= data[i] & 0xFF;
      }
      switch (data.length % 3)
      {
        case 1:
          // One leftover byte is shifted to the top of the 24 bits, so two chars carry its 8 bits;
          // e.g. 0x4D becomes 0x4D0000, giving indices 19 and 16, "TQ==".
          codeUnit <<= (8 + 8);
          resultBuff[k++] = ENCODE_TABLE[(codeUnit >> 18) & 0x3F];
          resultBuff[k++] = ENCODE_TABLE[(codeUnit >> 12) & 0x3F];
          resultBuff[k++] = '=';
          resultBuff[k++] = '=';
          break;
        case 2:
          // Two leftover bytes fill 16 bits; one more shift puts them at the top, giving three
          // chars and one '='.
          codeUnit <<= 8;
          resultBuff[k++] = ENCODE_TABLE[(codeUnit >> 18) & 0x3F];
          resultBuff[k++] = ENCODE_TABLE[(codeUnit >> 12) & 0x3F];
          resultBuff[k++] = ENCODE_TABLE[(codeUnit >> 6) & 0x3F];
          resultBuff[k++] = '=';
          break;
        default:
          break;
      }
    }
    return resultBuff;
  }

  /**
   * Base64 解码
   * @param base64Data 解码数据，编码的字节数组
   * @return 返回解码的字节数组
   */
  public static byte[] decode(byte[] base64Data)
  {
    byte[] resultBuff = null;
    int i = 0;
    if (base64Data != null)
    {
      // Empty input decodes to an empty array; any other length must be a multiple of 4.
      if (base64Data.length == 0)
      {
        return new byte[0];
      }
      if (base64Data.length % 4 != 0)
      {
        throw new IllegalArgumentException("Decode Exception " + base64Data.length);
      }
      int numberQuadruple = base64Data.length / 4;
      int validdataLen = base64Data.length;
      // Strips trailing '=' to count the real characters; input made only of '=' yields an empty
      // array.
      while (true)
      {
        if (base64Data[validdataLen - 1] != '=')
        {
          break;
        }
        validdataLen--;
        if (validdataLen == 0)
        {
          return new byte[0];
        }
      }
      // Each quadruple holds one more char than it yields bytes, so bytes = chars - quadruples;
      // e.g. "TQ==" gives 2 - 1 = 1.
      resultBuff = new byte[validdataLen - numberQuadruple];
      int j = 0;
      int k = 0;
      int codeUnit = 0;
      // Decodes every quadruple except the last, since k + 4 < length stops before the final
      // group, which may carry padding.
      while (k + 4 < base64Data.length)
      {
        // The input byte itself is the table index, so each must lie in 0..127.
        int cl1 = DECODE_TABLE[base64Data[k++]] << 6;
        int cl2 = (cl1 + DECODE_TABLE[base64Data[k++]]) << 6;
        int cl3 = (cl2 + DECODE_TABLE[base64Data[k++]]) << 6;
        int cl4 = (cl3 + DECODE_TABLE[base64Data[k++]]);
        codeUnit = cl4;
        resultBuff[j++] = (byte) ((codeUnit >> 16) & 0xFF);
        resultBuff[j++] = (byte) ((codeUnit >> 8) & 0xFF);
        resultBuff[j++] = (byte) (codeUnit & 0xFF);
      }
      codeUnit = 0;
      int cl = 0;
      // Folds the final four chars; '=' maps to 0, so padding adds zero bits.
      for (i = k; i < base64Data.length; i++, cl++)
      {
        codeUnit = (codeUnit << 6) + DECODE_TABLE[base64Data[i]];
      }
      for (; cl < 4; cl++)
      {
        codeUnit <<= 6;
      }
      resultBuff[j++] = (byte) ((codeUnit >> 16) & 0xFF);
      // The last group always yields its first byte; the second and third are written only where
      // the matching char is not '='.
      if (base64Data[i - 2] != '=')
      {
        resultBuff[j++] = (byte) ((codeUnit >> 8) & 0xFF);
      }
      if (base64Data[i - 1] != '=')
      {
        resultBuff[j++] = (byte) (codeUnit & 0xFF);
      }
    }
    return resultBuff;
  }
}
