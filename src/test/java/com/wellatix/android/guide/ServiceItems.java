/*
 * Static helpers for the service screen tests. They find a bundled service.tlc item by screen
 * type, empty a form's submission folder on the local GuideServer, and poll the main looper until
 * a condition holds.
 */
package com.wellatix.android.guide;

import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import localserver.GuideServer;

import static org.junit.Assert.fail;

/**
 * For the tests of area C: the bundled service menu's items, and waiting for a worker thread.
 */
class ServiceItems {

	/** the item of the bundled service.tlc with that screen type */
	static TravelItem item(String pScreentype) throws Exception {
		for (TravelItem aItem : TravelContentRepository.readContent(RuntimeEnvironment.getApplication(), "service.tlc").getTravelItems()) {
			if (pScreentype.equals(aItem.getScreentype())) {
				return aItem;
			}
		}
		throw new AssertionError("no " + pScreentype + " in service.tlc");
	}

	/** the local server's folder of that form's submissions, emptied */
	static File submissions(String pForm) {
		// Only the folder's files are deleted and the folder itself is kept. A folder that does
		// not exist makes listFiles return null, so the loop does nothing and the path is still
		// returned.
		File aDir = new File(GuideServer.SUBMISSION_DIR, pForm);
		File[] aFiles = aDir.listFiles();
		for (int i = 0; aFiles != null && i < aFiles.length; i++) {
			aFiles[i].delete();
		}
		return aDir;
	}

	/** runs the main looper until the condition holds, at most 10 s */
	static void await(Callable<Boolean> pCondition) throws Exception {
		// The condition is checked before the deadline, so a success in the last round still
		// counts. The 20 ms sleep lets worker threads progress between idles of the main looper.
		long aEnd = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (pCondition.call()) {
				return;
			}
			if (System.currentTimeMillis() > aEnd) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
