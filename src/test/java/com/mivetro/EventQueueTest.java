/*
 * Checks EventController's queue of events kept in the mivetro_events file. A refused event stays
 * there and is resent until the server takes it, and an unreadable first event does not block the
 * queue.
 */
package com.mivetro;

import static org.junit.Assert.assertTrue;

import com.mivetro.utilities.analytics.EventController;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class EventQueueTest extends SdkTest {
	
	@Test
	public void aRefusedEventStaysQueuedUntilTheServerTakesIt() throws Exception {
		EventController controller = new EventController();
		controller.initialize(app);
		server.status = 500;
		controller.sendEvent("{\"purchase\":{\"productId\":\"gems\"}}");
		controller.serverConnected();
		await(() -> server.requests("purchase").size() == 1);
		File queue = new File(app.getFilesDir(), "mivetro_events");
		// The first attempt got 500, so the event's text must still be in the queue file.
		assertTrue(new String(Files.readAllBytes(queue.toPath())).contains("gems"));
		
		server.status = 200;
		// No new sendEvent is made: the retry comes on its own, and the file is emptied once the
		// server answers 200.
		await(() -> server.requests("purchase").size() == 2 && queue.length() == 0);
	}
	
	@Test
	public void anUnreadableFirstEventDoesNotStopLaterSends() throws Exception {
		EventController controller = new EventController();
		controller.initialize(app);
		MiveTro.setLogEnable(true);
		controller.sendEvent("");
		controller.serverConnected();
		await(() -> logged("getFirstEvent equals null"));
		
		controller.sendEvent("{\"purchase\":{\"productId\":\"gems\"}}");
		await(() -> server.requests("purchase").size() == 1);
	}
}
