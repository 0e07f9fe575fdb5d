package com.lorlevo.mtel.movie_express;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does: taps its icon, accepts the terms, skips the welcome pages, swipes through the
 * home screen's gallery, and prints each screen.
 * -Dstart.runs=2 starts it a second time on the same device (settings kept), as a later run.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		int intRuns = Integer.getInteger("start.runs", 1);
		AppHost host = null;
		for (int i = 1; i <= intRuns; i++) {
			if (host != null) host.end();
			System.out.println("\n######## run " + i + ": the user taps the app's icon");
			host = AppHost.device().launch();
			print(host);
			if (host.top instanceof DisclaimerActivity && !host.top.isFinishing()) {
				System.out.println("######## the user taps Accept");
				print(host.tap(R.id.btnAccept));
			}
			while (host.top instanceof WelcomeActivity && !host.top.isFinishing()) {
				System.out.println("######## the user taps skip");
				print(host.tap(R.id.btnSkip));
			}
			if (host.top instanceof MovieGalleryActivity) {
				System.out.println("######## the user swipes through the gallery: " + host.readPages(R.id.galleryMovie, R.id.txtMovieName_CR));
			}
		}
	}

	private static void print(AppHost host) {
		System.out.println("started: " + host.sbStarted);
		System.out.print(host.describe());
	}
}
