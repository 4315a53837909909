package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.util.NetworkUtils;

import com.lorvavan.flashcards.database.CardImage;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.TableCardTypeMc;
import com.lorvavan.flashcards.database.User;
import com.lorvavan.flashcards.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Two devices on this machine: the platform's broadcasts are sent by hand, the data goes over localhost. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /** The address that Wi-Fi Direct gives the group owner's p2p interface, which this machine lacks. */
    @Implements(NetworkUtils.class)
    public static class ShadowGroupOwnerInterface {
        @Implementation
        protected static ArrayList<String> getIpAddresses() {
            ArrayList<String> addresses = new ArrayList<>();
            addresses.add("192.168.49.1");
            return addresses;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper mainDb;

    @Before
    public void setUp() throws Exception {
        mainDb = new DatabaseHelper(app);
        mainDb.initialize();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_TRANSFER_HOST", "127.0.0.1").commit();
        // Port 0 lets the system pick a free port; the socket is closed at once so the receiver
        // screen can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            ActivityTransferFlashcards.transferPort = free.getLocalPort();
        }
    }

    /** A second database of two decks, each with an answer card with an image and a multiple-choice card. */
    private DatabaseHelper secondDatabase() {
        DatabaseHelper db = new DatabaseHelper(app, "second.db");
        db.insertUser(new User(null, null, null, null, "default", null, null, null, null, null));
        // Two decks of two cards make 4 cards, and each deck gets its own three-byte image, so the
        // file carries 2 images.
        for (String name : new String[] {"Spanish", "Planets"}) {
            int deckId = (int) db.insertDeck(new Deck(null, 1, name, "", 0, null, null));
            int imageId = (int) db.insertCardImage(new CardImage(null, null, new byte[] {7, 8, 9}, null));
            // Position 1 puts the answer card ahead of the multiple-choice card at position 2,
            // which the import test reads as the first card.
            db.insertCardTypeAnswer(new CardTypeAnswer(null, deckId, "Perro", "Dog", imageId, 1, 0, 0, null));
            db.insertCardTypeMc(new TableCardTypeMc(null, deckId, "Red planet?", "Venus", "Mars", null, null, null, null, null, null,
                    null, null, 0, 1, null, null, null, null, null, null, null, null, null, 2, 0, 0, null));
        }
        return db;
    }

    private static WifiP2pDevice device(String name, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        // The status ends the address, so CONNECTED (0) gives 02:00:00:00:00:00 and AVAILABLE (3)
        // gives 02:00:00:00:00:03.
        device.deviceAddress = "02:00:00:00:00:0" + status;
        device.status = status;
        return device;
    }

    /** The platform's broadcast that this device's state changed; the screen handles it at once and checks the connection 3 s later. */
    private void thisDeviceChanged(int status) {
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device("This device", status)));
        shadowOf(Looper.getMainLooper()).idle();
        // The handler must return on the main thread within 2 s; idleFor then moves the looper's
        // clock on by 3 s, without waiting, to run the delayed connection check.
        assertTrue("UI thread held", System.currentTimeMillis() - start < 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String status(ActivityTransferFlashcards activity) {
        return ((TextView) activity.findViewById(R.id.activityTransferFlashcardsEditTextStatus)).getText().toString();
    }

    /**
     * The receiving device gets connected and listens; FileTransferService sends the database file
     * to localhost. Returns the receiver's status once it shows the expected text (bounded waits).
     */
    private String sendToReceiver(DatabaseHelper second, String expected) throws Exception {
        ActivityTransferFlashcards receiver = Robolectric.setupActivity(ActivityTransferFlashcards.class);
        thisDeviceChanged(WifiP2pDevice.CONNECTED);
        // A real sleep: the receiver opens its server socket off the main thread, and a send
        // before that finds nobody listening.
        Thread.sleep(1000); // the receiver opens its port

        final BlockingQueue<Integer> results = new ArrayBlockingQueue<>(100);
        Intent send = sendIntent(app.getDatabasePath(second.getDatabaseName()).getPath(), ActivityTransferFlashcards.transferPort, results);
        second.close();
        Robolectric.buildService(FileTransferService.class, send).create().startCommand(0, 1);
        // poll gives null after 20 s, so a stuck send fails here instead of hanging the test.
        assertEquals(Integer.valueOf(2), results.poll(20, TimeUnit.SECONDS));

        // Up to 300 rounds of 100 ms, 30 s in all, idling each round so status updates posted by
        // the receiver reach the view; the status is returned even if it never matched, so the
        // caller's assert shows it.
        for (int i = 0; i < 300 && !status(receiver).contains(expected); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status(receiver);
    }

    /** FileTransferService's request to send the file to the port on localhost; the result codes go to the queue. */
    private Intent sendIntent(String file, int port, final BlockingQueue<Integer> results) {
        return new Intent(app, FileTransferService.class).setAction("com.example.android.wifidirect.SEND_FILE")
                .putExtra("file_url", file).putExtra("go_host", "127.0.0.1").putExtra("go_port", port)
                .putExtra("FileTransferServiceResultReceiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        results.add(resultCode);
                    }
                });
    }

    @Test
    public void receivedDecksAreAddedWithTheirCardsAndImages() throws Exception {
        // The main database already holds the sample cards from initialize, so the count is taken
        // before the import.
        int cards = mainDb.countAllCards();
        String status = sendToReceiver(secondDatabase(), app.getString(R.string.S1_decks_have_been_imported, "2"));

        assertTrue(status, status.contains(app.getString(R.string.S1_decks_have_been_imported, "2")));
        ArrayList<Deck> decks = mainDb.getDeckTypeAnswersForUser(1);
        // 2 sample decks plus the 2 received make 4, with Planets last as it was inserted last.
        assertEquals(4, decks.size());
        Deck planets = decks.get(3);
        assertEquals("Planets", planets.getName());
        CardTypeAnswer answer = (CardTypeAnswer) mainDb.getCardsForDeck(planets.getId(), true, false).get(0);
        assertEquals(3, mainDb.getCardImageById(answer.getImageId()).getImageData().length);
        // 2 decks of 2 cards add 4 cards; 2 images in all shows the samples bring none and each
        // received image was kept.
        assertEquals(cards + 4, mainDb.countAllCards());
        assertEquals(2, mainDb.getAllCardImages(false).size());
    }

    @Test
    public void databaseOfAnotherSchemaVersionIsNotImported() throws Exception {
        DatabaseHelper second = secondDatabase();
        ContentValues version = new ContentValues();
        version.put("db_schema_version", 2);
        // Marks the second database with schema version 2 in its other table, which the receiver
        // must reject.
        second.getWritableDatabase().update("other", version, null, null);
        String incompatible = app.getString(R.string.the_received_flashcards_are_not_compatible_please_update_the_app_on_both_devices_first);

        String status = sendToReceiver(second, incompatible);

        assertTrue(status, status.contains(incompatible));
        // Only the 2 sample decks remain: nothing from the rejected file was added.
        assertEquals(2, mainDb.getDeckTypeAnswersForUser(1).size());
    }

    /** A receiver screen closed while it waits frees its port, so the next receiver gets the decks. */
    @Test
    public void receiverClosedWhileWaitingLeavesThePortToTheNext() throws Exception {
        ActivityController<ActivityTransferFlashcards> closed = Robolectric.buildActivity(ActivityTransferFlashcards.class).setup();
        thisDeviceChanged(WifiP2pDevice.CONNECTED);
        Thread.sleep(1000); // it listens
        // Destroying the first receiver must release transferPort, or the second receiver in
        // sendToReceiver could not listen on it.
        closed.pause().stop().destroy();
        String imported = app.getString(R.string.S1_decks_have_been_imported, "2");

        String status = sendToReceiver(secondDatabase(), imported);

        assertTrue(status, status.contains(imported));
    }

    /** Two sends started together: each caller gets its own total. */
    @Test
    public void queuedSendsReportToTheirOwnCallers() throws Exception {
        final ServerSocket peer = new ServerSocket(0);
        // A fake peer that takes two connections in turn and reads each to its end; an
        // IOException, such as from closing the socket below, ends the thread.
        new Thread(() -> {
            for (int i = 0; i < 2; i++) {
                try (Socket socket = peer.accept()) {
                    socket.getInputStream().readAllBytes();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        DatabaseHelper database = secondDatabase();
        database.close();
        String file = app.getDatabasePath(database.getDatabaseName()).getPath();
        BlockingQueue<Integer> first = new ArrayBlockingQueue<>(100), second = new ArrayBlockingQueue<>(100);
        // One service instance gets both sends, with start ids 1 and 2; each intent carries its
        // own queue, so a result handed to the wrong caller leaves one poll empty and the test
        // fails after 20 s.
        ServiceController<FileTransferService> service = Robolectric.buildService(FileTransferService.class).create();
        service.withIntent(sendIntent(file, peer.getLocalPort(), first)).startCommand(0, 1);
        service.withIntent(sendIntent(file, peer.getLocalPort(), second)).startCommand(0, 2);

        assertEquals(Integer.valueOf(2), first.poll(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(2), second.poll(20, TimeUnit.SECONDS));
        peer.close();
    }

    /** The group owner dials the code that the user enters: one outside 2-254 is refused, the setting's host is dialed. */
    @Test
    @Config(shadows = ShadowGroupOwnerInterface.class)
    public void groupOwnerSendsToTheEnteredCodeWithin2To254() {
        ActivityTransferFlashcards sender = Robolectric.setupActivity(ActivityTransferFlashcards.class);
        ArrayList<WifiP2pDevice> peers = new ArrayList<>();
        peers.add(device("Other device", WifiP2pDevice.AVAILABLE));
        // onPeersAvailable is called directly with one available device, in place of the
        // platform's peer discovery.
        sender.onPeersAvailable(new WifiP2pDeviceList(peers));
        ListView list = (ListView) sender.findViewById(R.id.activityTransferFlashcardsListViewFoundDevicesNameAndStatus);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        sender.findViewById(R.id.activityTransferFlashcardsButtonConnect).performClick();
        // The shadow reports the group owner's address, so after this broadcast the screen acts as
        // group owner.
        thisDeviceChanged(WifiP2pDevice.CONNECTED);

        EditText code = (EditText) sender.findViewById(R.id.fragmentPleaseEnterCodeFromTheOtherDeviceHereEditTextCode);
        // 255 lies outside 2-254, so the send is refused with a dialog and no service starts; the
        // spaces around the number are accepted in the valid case below.
        code.setText(" 255 ");
        sender.findViewById(R.id.activityTransferFlashcardsButtonSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.only_numbers_between), message.getText().toString());
        assertEquals(null, shadowOf(app).getNextStartedService());

        // 25 is accepted: the intent dials the host from the setting, not one built from the code,
        // on the port chosen in setUp.
        code.setText(" 25 ");
        sender.findViewById(R.id.activityTransferFlashcardsButtonSend).performClick();
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals("127.0.0.1", send.getStringExtra("go_host"));
        assertEquals(ActivityTransferFlashcards.transferPort, send.getIntExtra("go_port", 0));
    }
}
