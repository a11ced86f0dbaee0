/*
 * Starts the desktop game and checks that the splash view comes up with a screen width of 800. It
 * then checks that a PNG fetched from a local HTTP server yields no bitmap when it is over five
 * megabytes, and that a small PNG fetched next still yields one. The big image is 1500x1200 pixels
 * of random colour, which barely compresses: 1500·1200·3 = 5,400,000 bytes of raw RGB, so the PNG
 * is above five megabytes.
 */
package com.taltavik.platform;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.bikestunt.SplashView;
import com.taltavik.gamemanager.GameManager;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The start first: the splash screen shows only then. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopStartTest {

	@Test
	public void startsOnTheSplashScreen() throws Exception {
		DesktopGame.start();
		DesktopGame.waitForView(SplashView.class);
		assertEquals(800, GameManager.screenWidth);
	}

	@Test
	public void theDownloadOfAnImageOverFiveMegabytesGivesNoImageAndTheNextDownloadGoesThrough() throws Exception {
		DesktopGame.start();
		BufferedImage photo = new BufferedImage(1500, 1200, BufferedImage.TYPE_INT_RGB);
		// A fixed seed gives the same pixels, and so the same PNG size, on every run.
		Random random = new Random(1);
		for (int y = 0; y < photo.getHeight(); y++)
			for (int x = 0; x < photo.getWidth(); x++)
				photo.setRGB(x, y, random.nextInt());
		ByteArrayOutputStream big = new ByteArrayOutputStream(), small = new ByteArrayOutputStream();
		ImageIO.write(photo, "png", big);
		ImageIO.write(photo.getSubimage(0, 0, 30, 20), "png", small);
		// Port 0 lets the system pick a free port, and the chosen port is read back when the
		// address is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Only the path /big.png gets the big bytes; every other path, /small.png included,
			// gets the 30x20 image.
			byte[] image = (exchange.getRequestURI().getPath().equals("/big.png") ? big : small).toByteArray();
			// Sending the exact length makes this a fixed-length response, so the body ends once
			// image is written.
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
		String address = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
		try {
			assertNull(download(address + "/big.png"));
			assertEquals(30, download(address + "/small.png").getWidth());
		} finally {
			// Stopping in finally with no delay frees the port even when an assertion above fails.
			server.stop(0);
		}
	}

	/** The image at url, downloaded on a thread of its own, as the render thread must not wait for it. */
	private static Bitmap download(String url) throws Exception {
		// The daemon flag lets the JVM exit even if a download never ends, and the 20-second get
		// then fails the test with a TimeoutException.
		FutureTask<Bitmap> download = new FutureTask<Bitmap>(() -> PlatformService.getBitmapResponseFromServer(url));
		Thread thread = new Thread(download);
		thread.setDaemon(true);
		thread.start();
		return download.get(20, TimeUnit.SECONDS);
	}
}
