/*
 * Handles only the send action. It binds a fresh socket, connects to the host and port from the
 * extras with a 20 second timeout, checks that the file path exists, and streams the file out.
 * Results go back as receiver codes: 1 for periodic progress, 2 with the total byte count when the
 * stream ends, and -1 with one empty-valued key whose name tells which step failed. The finally
 * block closes the socket if any path left it open.
 */
package com.lorvavan.flashcards;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one file over a TCP socket to a given host and port and reports progress back to the
 * caller through a ResultReceiver. The receiver is taken from each request's own intent, so a
 * request queued behind another reports to its own caller.
 */
public class FileTransferService extends IntentService {

    public FileTransferService() {
        super("FileTransferService");
    }

    /**
     * Copies in 1 KB reads and sends code 1 whenever the running total is an exact multiple of 100
     * KB; for example, a total of 102400 bytes sends 100. Reads shorter than the buffer can move
     * the total off those multiples. Returns false on any exception, without sending code 2.
     */
    private boolean copyStream(InputStream is, OutputStream os, ResultReceiver resultReceiver) {
        final int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        int len = 0;
        int oneLen = 0;
        // The same bundle is reused for every progress send, and its value is overwritten each
        // time.
        Bundle bundle = new Bundle();
        Bundle bundle2 = new Bundle();

        try {
            while ((oneLen = is.read(buf)) != -1) {
                os.write(buf, 0, oneLen);
                len = len + oneLen;
                if ((len % (100 * BUFFER_SIZE)) == 0) {
                    bundle.putInt("FileTransferServiceNumSentDataProgress", len / 1024);
                    resultReceiver.send(1, bundle);
                }
            }
        }
        catch (Exception ex) {
            return false;
        }
        bundle2.putInt("FileTransferServiceNumSentDataTotalBytes", len);
        resultReceiver.send(2, bundle2);

        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra("FileTransferServiceResultReceiver");
        if (intent.getAction().equals("com.example.android.wifidirect.SEND_FILE")) {
            String fileUri = intent.getExtras().getString("file_url");
            String host = intent.getExtras().getString("go_host");
            Socket socket = new Socket();
            int port = intent.getExtras().getInt("go_port");

            try {
                // Binding to null picks an ephemeral local port on any local address.
                socket.bind(null);
                try {
                    socket.connect((new InetSocketAddress(host, port)), 20 * 1000);
                }
                catch (IOException ioe) {
                    Bundle bundle = new Bundle();
                    bundle.putString("IOException_Connect", "");
                    resultReceiver.send(-1, bundle);
                    return;
                }

                OutputStream stream = socket.getOutputStream();
                File dataBaseToSend = new File(fileUri);
                // A missing file is reported only after the connection succeeds, under its own
                // key.
                if (!dataBaseToSend.exists()) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("FileTransferServiceResultErrorDatabaseFileNotFoundOrNotAccessible", "");
                    resultReceiver.send(-1, bundle2);
                    return;
                }

                InputStream iStream = new FileInputStream(dataBaseToSend);
                boolean copied = copyStream(iStream, stream, resultReceiver);
                iStream.close();
                stream.close();
                socket.close();
                if (!copied) {
                    // a failed copy is reported like a failed close: -1 with "IOException_Close"
                    throw new IOException("copy failed");
                }

            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                Bundle bundle3 = new Bundle();
                bundle3.putString("IOException_Close", "");
                resultReceiver.send(-1, bundle3);
            }
            catch (Exception ex) {
                Bundle bundle4 = new Bundle();
                bundle4.putString("Unknown_Error", "");
                resultReceiver.send(-1, bundle4);
            }
            finally {
                // Closes the socket when an early return or an exception skipped the normal close.
                if (!socket.isClosed()) {
                    try {
                        socket.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
