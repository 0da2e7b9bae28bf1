/*
 * Checks the application's start under Robolectric. The application object is a DwApplication, and
 * SysConfig holds the tag-list URL and the database file name. The SQLite helper exists,
 * DataHandleService is started, and the version name reads 1.0.
 */
package com.duowan.lolvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.duowan.lolvideo.ov.service.DataHandleService;
import com.duowan.lolvideo.ov.system.SysConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DwApplicationTest {

	@Test
	public void startsWithItsSettingsDatabaseAndDataService() {
		assertTrue(RoboHost.app() instanceof DwApplication);
		assertEquals("http://api.videohost.example:5678/do/getjson_videotags.jsp", SysConfig.getAllTypesIntf());
		assertEquals("lolvideo.db", SysConfig.sqliteFile);
		assertNotNull(DwApplication.getSQLiteHelper());
		// getNextStartedService takes the oldest service start not yet read, so DataHandleService
		// must be the first service the start launches.
		assertEquals(DataHandleService.class.getName(),
				shadowOf(RoboHost.app()).getNextStartedService().getComponent().getClassName());
		assertEquals("1.0", DwApplication.getVersionName());
	}
}
