/*
 * Checks CN2PinYin's conversions, FileUtil's saving, naming and MD5, the Base64 codec and Update's
 * XML parsing, each with fixed inputs and expected outputs. Base64 output is compared with
 * java.util.Base64 for the same bytes, and decoding the encoded bytes must give them back.
 */
package com.company.commlib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.company.commlib.file.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void pinyinFilesBase64AndUpdateXml() throws Exception {
		// getPinYin returns the full pinyin, then the initials, both in lower case and with the
		// Latin letters kept.
		assertArrayEquals(new String[] {"yingxionglianmenglol", "yxlmlol"}, CN2PinYin.getPinYin("英雄联盟LOL"));
		// toPinYin writes each character's pinyin in upper case, followed by the character itself.
		assertEquals("ZHONG中WEN文", CN2PinYin.toPinYin("中文"));
		// Latin letters come out upper-cased and stay ahead of the converted characters.
		assertEquals("LOLYING英XIONG雄", CN2PinYin.getHanziToPinyin("lol英雄"));
		assertEquals('Y', CN2PinYin.getFirstLetter("英雄"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil files = FileUtil.getInstance("/commlib");
		files.save("img".getBytes(StandardCharsets.UTF_8), "http://cdn.videostatic.example/upload/a/b.png");
		// The file name is built from a URL with a different host but the same path, and it must
		// find the saved file, so the name does not depend on the host.
		File saved = new File(FileUtil.getRootPath(), files.convertToFileName("http://x/upload/a/b.png"));
		assertEquals("img", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		// getMD5Str gives 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.getMD5Str("abc"));

		byte[] data = "英雄联盟 S3".getBytes(StandardCharsets.UTF_8);
		assertEquals(java.util.Base64.getEncoder().encodeToString(data), new String(Base64.encode(data), StandardCharsets.US_ASCII));
		assertArrayEquals(data, Base64.decode(Base64.encode(data)));

		// The fields are read from the android element nested in the root element; versionCode is
		// parsed as an int.
		Update update = Update.parse(new ByteArrayInputStream(("<duowan><android><versionCode>12</versionCode>"
				+ "<versionName>1.2</versionName><downloadUrl>http://api.videohost.example:5678/app/lolvideo.apk</downloadUrl>"
				+ "<updateLog>修复</updateLog></android></duowan>").getBytes(StandardCharsets.UTF_8)));
		assertEquals(12, update.getVersionCode());
		assertEquals("1.2", update.getVersionName());
		assertEquals("http://api.videohost.example:5678/app/lolvideo.apk", update.getDownloadUrl());
		assertEquals("修复", update.getUpdateLog());
	}

	@Test
	public void pinyinKeepsLettersDigitsAndSpaces() {
		assertEquals("S3 QUAN全QIU球SAI赛", CN2PinYin.toPinYin("S3 全球赛"));
	}
}
