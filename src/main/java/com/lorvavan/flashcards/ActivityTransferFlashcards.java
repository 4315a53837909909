/*
 * Lets two devices pair over Wi-Fi Direct and copy flashcard decks from one to the other. The user
 * searches for peers, taps one, and presses Connect, which sets connectInitiated. When
 * showPeerStatus later reports CONNECTED, that flag splits the roles: the initiating side enables
 * Send, and the other side starts ReceiveFlashcardsTask listening on transferPort. Three seconds
 * later, checkConnectionState decides from this device's address whether to show or ask for the
 * short address code. Sending hands the database file to FileTransferService, which reports back
 * through a ResultReceiver; receiving writes the file to transferDbPath, then
 * importReceivedDatabase copies its decks, cards and images into the main database and deletes the
 * file.
 */
package com.lorvavan.flashcards;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.dialog.MessageDialog;
import app.dialog.MessageDialog.OkButton;
import app.dialog.MessageDialog.OkListener;
import app.dialog.ScrollMessageDialog;
import app.dialog.ScrollMessageDialog.ScrollButton;
import app.dialog.ScrollMessageDialog.ScrollListener;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.NumberFormatter;
import app.util.ProgressTask;
import app.util.ScreenUtils;
import app.util.SdkVersion;
import app.util.StorageUtils;
import app.util.StringUtils;
import app.util.ToastUtils;

import com.lorvavan.flashcards.database.CardImage;
import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.TableCardTypeMc;
import com.lorvavan.flashcards.fragments.FragmentPleaseEnterCodeFromTheOtherDeviceHere;
import com.lorvavan.flashcards.fragments.FragmentPleaseEnterThisCodeOnTheOtherDevice;
import com.lorvavan.flashcards.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityTransferFlashcards extends BaseActivity implements WifiP2pManager.ChannelListener, WifiP2pManager.PeerListListener,
    WifiP2pManager.ConnectionInfoListener, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
{
  //region Variables
  public static int transferPort = 8988;

  /**
   * Platform resources, read once in onCreate and used to fetch every message string shown by this
   * screen.
   */
  private Resources resources;
  /**
   * Status words and messages are loaded once in onCreate. connectedText matters beyond display:
   * sendFlashcards and onConnectClicked search for it inside thisDeviceStatusText to decide
   * whether a connection exists.
   */
  private String availableText, invitedText, connectedText, failedText, unavailableText, unknownText, pressBackText, connectingToText,
      databasePath, transferDbPath, transferDbName, waitingForDataText, sendReadyText, helpText;

  /**
   * Created in onCreate from the system service; every discover, connect and removeGroup call goes
   * through it together with channel.
   */
  private WifiP2pManager wifiP2pManager;
  /**
   * Returned by initialize in onCreate and passed to each manager call and to the broadcast
   * receiver built in onResume.
   */
  private WifiP2pManager.Channel channel;

  /**
   * Filled with the four Wi-Fi Direct actions in onCreate, and registered with a new receiver each
   * time onResume runs.
   */
  private final IntentFilter intentFilter = new IntentFilter();
  /**
   * Set when a list row is tapped; onConnectClicked reads its address and name, and the
   * deviceTapped check there keeps it from being read before a tap.
   */
  private WifiP2pDevice targetDevice;
  /**
   * Stored when the framework delivers connection info and set back to null by onDisconnected.
   */
  private WifiP2pInfo connectionInfo;
  /**
   * wifiEnabled gates startDiscovery. channelRetried limits re-initialisation after a lost channel
   * to one attempt per activity instance.
   */
  private boolean wifiEnabled = false, channelRetried = false;
  /**
   * Created on the first window focus; the device list adapter also uses it to style new rows and
   * skips styling while it is still null.
   */
  private ThemeApplier themeApplier;

  /**
   * A new receiver is built in every onResume and unregistered in onPause, so exactly one is
   * registered while the screen is in front.
   */
  private BroadcastReceiver p2pReceiver = null;
  /**
   * Shared by the searching and connecting dialogs. Each place that opens a new one dismisses the
   * old one first, and the peer-list and connection-info callbacks close it.
   */
  private ProgressDialog progressDialog = null;

  /**
   * The adapter gets this same list instance, so onPeersAvailable and clearPeers only change its
   * contents and then call notifyDataSetChanged.
   */
  private List<WifiP2pDevice> devices = new ArrayList<>();

  private LinearLayout rootLayout;
  private TextView thisDeviceStatusText, statusText;
  private ListView foundDevicesList;
  private ScrollView statusScrollView;
  private Button searchButton, connectButton, disconnectButton, sendButton, debugButton;
  /**
   * True while a ReceiveFlashcardsTask owns the server socket. It stops startReceive from opening
   * a second socket on the same port, and the task sets it back to false after closing the socket.
   */
  private boolean receiving = false;
  /**
   * Written by the import step and read when the import finishes: -1 means a schema mismatch, -2
   * means an error, and any other value is the number of decks found.
   */
  private int importResult = 0;
  /**
   * connectInitiated marks this device as the one that pressed Connect, which makes it the sender.
   * codeEntryRequired is set only when that sender turns out to be the group owner and must type
   * the other device's code.
   */
  private boolean stylesApplied = false, deviceTapped = false, connectInitiated = false, codeEntryRequired = false;
  private FragmentPleaseEnterCodeFromTheOtherDeviceHere enterCodeHereFragment;
  private FragmentPleaseEnterThisCodeOnTheOtherDevice enterThisCodeFragment;
  /**
   * Set on the background thread once a sender has connected to the server socket.
   */
  private boolean connectionAccepted;
  /**
   * Keeps the low-space warning to once per activity instance, even though onStart runs again on
   * every return to the screen.
   */
  private boolean lowSpaceWarned = false;
  /**
   * Kept so that onDestroy can cancel the receive and close its socket.
   */
  private ReceiveFlashcardsTask receiveTask;
  /**
   * The socket the running receive task waits on; onDestroy closes it to end a blocked accept.
   */
  private ServerSocket receiveServerSocket;
  // the connection state is checked three seconds after the device got connected, without holding
  // up the UI thread; a check pending at onPause is posted again at onResume
  private boolean connectionCheckPending = false;
  /**
   * Clears the pending flag before it runs the check. Otherwise onResume would post the check
   * again after it had already run.
   */
  private final Runnable connectionCheck = new Runnable()
  {
    @Override
    public void run()
    {
      connectionCheckPending = false;
      checkConnectionState();
    }
  };
  //endregion Variables

  //region Private Methods
  private void startDiscovery()
  {
    // Without Wi-Fi, discovery cannot work, so the user gets both a toast and a status line, and
    // the searching dialog is never opened.
    if (wifiEnabled == false)
    {
      String s = resources.getString(R.string.please_enable_wifi_in_your_settings_first_internet_access_is_not_required);
      ToastUtils.showShortToast(this, s);
      appendStatus(s);

      return;
    }

    // The dialog is opened before the request because the peer list comes back later through
    // onPeersAvailable, which closes it. The dialog can be cancelled with back if nothing arrives.
    showSearchingDialog();

    // onSuccess only means the search request was accepted, so it does nothing. A failure adds a
    // status line and leaves the cancelable dialog up.
    wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener()
    {
      @Override
      public void onSuccess()
      {
      }

      @Override
      public void onFailure(int reasonCode)
      {
        appendStatus(resources.getString(R.string.sorry_an_error_has_occurred));
      }
    });
  }

  private void sendFlashcards()
  {
    try
    {
      // Connection state comes from the status line that showPeerStatus writes. Unless that line
      // contains the connected word, nothing is sent.
      if (thisDeviceStatusText.getText().toString().contains(connectedText) == false)
      {
        MessageDialog dlg = new MessageDialog(resources.getString(R.string.information),
            resources.getString(R.string.you_are_not_connected), new OkListener()
        {
          @Override
          public void onResult(String selectedButton, OkButton clickedButton)
          {
            switch (clickedButton)
            {
              case BUTTON_OK:
                break;
            }
          }
        });

        dlg.show(getSupportFragmentManager(), "");

        return;
      }

      // region read IP address and if valid also check requested ip-address (the last digit)
      String reservedIpAddress = "";
      // The first address in the list is taken as this device's address on the Wi-Fi Direct link.
      ArrayList<String> ipAddresses = NetworkUtils.getIpAddresses();
      // With no address there is no link to send over, so the connection warning is shown instead.
      if (ipAddresses.size() == 0)
      {
        ipAddresses.add("");
        showConnectionFaulty();
        return;
      }

      // Only a group owner that started the connection needs the code: it cannot know the other
      // device's address, while a client always sends to the owner's fixed address.
      if (codeEntryRequired)
      {
        String sLast = enterCodeHereFragment.getCode().trim();
        if (sLast.trim().equals(""))
        {
          MessageDialog dlg = new MessageDialog(resources.getString(R.string.information),
              resources.getString(R.string.please_enter_code_from_the_other_device_here), new OkListener()
          {
            @Override
            public void onResult(String selectedButton, OkButton clickedButton)
            {
            }
          });

          dlg.show(getSupportFragmentManager(), "");

          return;
        }

        // The code is the last part of the other device's address. Letters make parseInt throw,
        // and the outer catch turns that into the sending-error status line.
        int iLast = Integer.parseInt(sLast);
        // Allowed values are 2 to 254. This leaves out 0, 1 (the owner's own address per the check
        // below) and 255. Entering 17 passes and becomes 192.168.49.17.
        if ((iLast < 2) || (iLast > 254))
        {
          MessageDialog dlg = new MessageDialog(resources.getString(R.string.information),
              resources.getString(R.string.only_numbers_between), new OkListener()
          {
            @Override
            public void onResult(String selectedButton, OkButton clickedButton)
            {
            }
          });

          dlg.show(getSupportFragmentManager(), "");

          return;
        }

        reservedIpAddress = "192.168.49." + sLast;
      }
      // endregion read IP address and if valid also check requested ip-address (the last digit)

      File file = new File(databasePath);
      // The main database file itself is what gets sent, so it must exist before the service is
      // started.
      if (file.exists() == false)
      {
        appendStatus(resources.getString(R.string.cannot_access_database_file));

        return;
      }

      Uri uri = Uri.fromFile(file);
      appendStatus(resources.getString(R.string.sending_flashcards_please_wait));

      // FileTransferService receives the action string, the path of the file to send, and the host
      // and port to connect to.
      Intent fileTransferServiceIntent = new Intent(this, FileTransferService.class);
      fileTransferServiceIntent.setAction("com.example.android.wifidirect.SEND_FILE");
      fileTransferServiceIntent.putExtra("file_url", databasePath);

      // Here the list's first address matching the owner address means this device is the group
      // owner, so it sends to the client address built from the entered code. A client always
      // sends to the owner.
      if (ipAddresses.get(0).equals("192.168.49.1"))
      {
        // this device is the Wifi-Direct group owner
        fileTransferServiceIntent.putExtra("go_host", reservedIpAddress);
      }
      else
      {
        fileTransferServiceIntent.putExtra("go_host", "192.168.49.1");
      }

      // the setting KEY_TRANSFER_HOST points the send at another address, e.g. 127.0.0.1 for this machine
      fileTransferServiceIntent.putExtra("go_host", PreferenceManager.getDefaultSharedPreferences(this)
          .getString("KEY_TRANSFER_HOST", fileTransferServiceIntent.getStringExtra("go_host")));
      // The port is the same static value that the receiving side listens on.
      fileTransferServiceIntent.putExtra("go_port", transferPort);

      ResultReceiver mReceiver;
      // Built with no Handler, so onReceiveResult runs on whatever thread the service reports
      // from. That is why every view update below goes through runOnUiThread.
      mReceiver = new ResultReceiver(null)
      {
        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData)
        {
          super.onReceiveResult(resultCode, resultData);

          switch (resultCode)
          {
            // finished
            case 2:
            {
              // The service reports the byte total as an int; it is turned into a float here so
              // that the divisions below keep fractions.
              final float sentBytes = resultData.getInt("FileTransferServiceNumSentDataTotalBytes");

              if (sentBytes > 0)
              {
                String informText = "";

                // Sizes are shown in the largest fitting unit, with two decimals rounded up. For
                // example, 512 shows as "512.0 Byte.", 1500 as 1500/1024 = 1.4648 shown as "1.47
                // KB.", and 2,500,000 as 2.3842 shown as "2.39 MB.".
                if (sentBytes < 1024)
                {
                  informText = resources.getString(R.string.transfer_send_finished_info, sentBytes + " Byte." );
                }
                else if (sentBytes < 1048576) // 1024*1024
                {
                  DecimalFormat df = new DecimalFormat("#.##");
                  df.setRoundingMode(RoundingMode.CEILING);

                  double kb = sentBytes / 1024f;
                  String kbStr = df.format( kb );

                  informText = resources.getString(R.string.transfer_send_finished_info, kbStr + " KB." );
                }
                else
                {
                  DecimalFormat df = new DecimalFormat("#.##");
                  df.setRoundingMode(RoundingMode.CEILING);

                  double mb = sentBytes / 1048576f;
                  String mbStr = df.format( mb );

                  informText = resources.getString(R.string.transfer_send_finished_info, mbStr + " MB." );
                }

                final String finalInform = informText;

                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // Clearing first removes the last progress line, which replaced the whole
                    // status, so only the summary is left.
                    statusText.setText("");
                    appendStatus(finalInform);
                  }
                });
              }

              break;
            }

            // progress
            case 1:
            {
              // Each report replaces the whole status with the running count plus " KB"; reports
              // of zero are skipped.
              final int sentDataProgressKB = resultData.getInt("FileTransferServiceNumSentDataProgress");

              if (sentDataProgressKB > 0)
              {
                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    statusText.setText(sentDataProgressKB + " KB");
                  }
                });
              }

              break;
            }

            // error, the bundle tells which one
            case -1:
            {
              // The service may put more than one error key in the bundle. Each key that is
              // present adds its own status line, so one failure can produce several lines.
              if (resultData.getString("IOException_Connect") != null)
              {
                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    String s = resources.getString(R.string.wifi_connection_refused);
                    appendStatus(s);
                  }
                });
              }

              if (resultData.getString("IOException_Close") != null)
              {
                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    appendStatus("IOException");
                  }
                });
              }

              if (resultData.getString("Unknown_Error") != null)
              {
                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    String s = resources.getString(R.string.an_unknown_error_has_occurred_im_sorry);
                    appendStatus(s);
                  }
                });
              }

              if (resultData.getString("FileTransferServiceResultErrorDatabaseFileNotFoundOrNotAccessible") != null)
              {
                runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    String s = resources.getString(R.string.cannot_access_database_file);
                    appendStatus(s);
                  }
                });
              }

              break;
            }
          } // switch (resultCode)
        }
      };

      // The receiver travels inside the intent, which lets the service call back into this screen
      // without a binding.
      fileTransferServiceIntent.putExtra("FileTransferServiceResultReceiver", mReceiver);
      this.startService(fileTransferServiceIntent);
    }
    catch (Throwable throwable)
    {
      appendStatus(resources.getString(R.string.error_in_sending_flashcards));
    }
  }

  /**
   * Fragment transactions commit asynchronously, so the fragment disappears on a later frame, not
   * at once.
   */
  private void hideEnterCodeFragment()
  {
    FragmentTransaction fTransaction = this.getSupportFragmentManager().beginTransaction();
    fTransaction.hide(enterCodeHereFragment);
    fTransaction.commit();

    return;
  }

  private void hideEnterThisCodeFragment()
  {
    FragmentTransaction fTransaction = this.getSupportFragmentManager().beginTransaction();
    fTransaction.hide(enterThisCodeFragment);
    fTransaction.commit();

    return;
  }

  /**
   * Copies every deck in the received database into the main one. The result is -1 for a schema
   * mismatch, 0 when no decks were found, -2 on any error, and otherwise the number of decks
   * found. The received file is deleted on every one of these paths, so a later receive always
   * starts from an empty location.
   */
  private int importReceivedDatabase()
  {
    File fileToTransfer = null;

    try
    {
      DatabaseHelper dbMain = new DatabaseHelper(this);
      // Opens the received file by its name, which onCreate placed in the same directory as the
      // main database.
      DatabaseHelper dbSend = new DatabaseHelper(this, transferDbName);

      // Rows are only copied between databases whose highest schema version matches. A mismatch,
      // or a failure to read either version, returns -1 before anything is inserted.
      if (sameVersion(dbMain, dbSend) == false)
      {
        fileToTransfer = new File(transferDbPath);
        if (fileToTransfer.exists())
        {
          try
          {
            fileToTransfer.delete();
          }
          catch (Exception throwable)
          {
          }
        }

        return -1; // versions not matching
      }

      // If no decks are found, the file is deleted and 0 is returned, which the caller shows as
      // zero imported decks.
      ArrayList<Deck> aDecksToAdd = dbSend.getDeckTypeAnswersForUser(1);
      if ((aDecksToAdd == null) || (aDecksToAdd.size() == 0))
      {
        fileToTransfer = new File(transferDbPath);
        if (fileToTransfer.exists())
        {
          try
          {
            fileToTransfer.delete();
          }
          catch (Exception throwable)
          {
          }
        }

        return 0; // no decks were found
      }

      for (Deck deckToAdd : aDecksToAdd)
      {
        // The deck's id in the received database is saved before it is cleared. Clearing it lets
        // the main database assign a new id, and the saved id is still needed to fetch the deck's
        // cards.
        int deckIdSend = deckToAdd.getId();

        deckToAdd.setId(null);
        long newIndex = dbMain.insertDeck(deckToAdd);

        // A failed deck insert skips all of that deck's cards, but the deck still counts toward
        // the returned total.
        if (newIndex > 0)
        {
          ArrayList<CardRecord> cardsToAdd = dbSend.getCardsForDeck(deckIdSend, true, false);
          for (CardRecord cardToAdd : cardsToAdd)
          {
            // Each card is moved to the new deck id and its own id is cleared, so it is inserted
            // as a new row and not matched against ids in the main database.
            cardToAdd.setDeckId((int) newIndex);
            cardToAdd.setId(null);

            // An image linked by id is copied into the main database, and the card is pointed at
            // the new id. If the copy fails, the card keeps the old id from the received database.
            if ((cardToAdd.getImageId() != null) && (cardToAdd.getImageId() > 0))
            {
              CardImage cardImageToAdd = dbSend.getCardImageById(cardToAdd.getImageId());
              if (cardImageToAdd != null)
              {
                cardImageToAdd.setId(null);
                long iCardImageNewIndex = dbMain.insertCardImage(cardImageToAdd);
                if (iCardImageNewIndex > 0)
                {
                  cardToAdd.setImageId((int) iCardImageNewIndex);
                }
              }
            }

            // Image references are stored as numeric text. For example, "12" loads image 12 from
            // the received database; if the copy is inserted as row 57, the card's reference
            // becomes "57". Text that is not a number is left as it is.
            if (cardToAdd.getImageReference() != null)
            {
              Integer imageIndex = StringUtils.parseInteger(cardToAdd.getImageReference());
              if ((imageIndex != null) && (imageIndex > 0))
              {
                CardImage cardImageToAdd = dbSend.getCardImageById(imageIndex);
                if (cardImageToAdd != null)
                {
                  cardImageToAdd.setId(null);
                  long iCardImageNewIndex = dbMain.insertCardImage(cardImageToAdd);
                  if (iCardImageNewIndex > 0)
                  {
                    cardToAdd.setImageReference(iCardImageNewIndex + "");
                  }
                }
              }
            }

            // Only these two card types are written. A card of any other type is read and remapped
            // but never inserted.
            if (cardToAdd instanceof CardTypeAnswer)
            {
              CardTypeAnswer card = (CardTypeAnswer) cardToAdd;
              dbMain.insertCardTypeAnswer(card);
            }
            else if (cardToAdd instanceof TableCardTypeMc)
            {
              TableCardTypeMc card = (TableCardTypeMc) cardToAdd;
              dbMain.insertCardTypeMc(card);
            }
          }
        }
      }

      fileToTransfer = new File(transferDbPath);
      if (fileToTransfer.exists())
      {
        try
        {
          fileToTransfer.delete();
        }
        catch (Exception throwable)
        {
        }
      }

      // The count includes decks whose insert failed, so it gives the number of decks found, not
      // the number of rows written.
      return aDecksToAdd.size();
    }
    catch (Throwable throwable)
    {
      // The received file is removed even after an error, so a broken transfer does not stay on
      // disk.
      fileToTransfer = new File(transferDbPath);
      if (fileToTransfer.exists())
      {
        try
        {
          fileToTransfer.delete();
        }
        catch (Exception throwable2)
        {
        }
      }

      return -2;
    }
  }

  private void showAndroid10Info()
  {
    // Called from onStart on every start under Android 10 or later, so the notice appears each
    // time the screen comes back.
    String s = resources.getString(R.string.info_about_transfer_adaptation_for_android_10_and_above_2nd);
    MessageDialog dlg = new MessageDialog(resources.getString(R.string.information), s, new OkListener()
    {
      @Override
      public void onResult(String selectedButton, OkButton clickedButton)
      {
        switch (clickedButton)
        {
          case BUTTON_OK:
            break;
        }
      }
    });

    dlg.show(getSupportFragmentManager(), "");
    return;
  }

  /**
   * Posted three seconds after a CONNECTED status, giving the addresses time to appear. The sender
   * asks for a code only when it is the group owner. The receiver shows its code only when it is
   * not the owner. With no address on either side, the warning is shown.
   */
  private void checkConnectionState()
  {
    if (connectInitiated)
    {
      ArrayList<String> ipAddresses = NetworkUtils.getIpAddresses();

      if (ipAddresses.size() > 0)
      {
        // A sending group owner cannot know the client's address, so the code field is shown, any
        // old code is cleared, and the field takes focus.
        if (ipAddresses.get(0).equals("192.168.49.1"))
        {
          // this device is the Wifi-Direct group owner, the code of the other device is needed
          codeEntryRequired = true;
          showCodeFragment();
          enterCodeHereFragment.clearCode();

          ScreenUtils.requestFocusHideKeyboard(enterCodeHereFragment.getCodeEdit(), this);
        }
        // A sender that is not the owner needs no code because it sends to the owner address; it
        // returns here without showing anything.
        return;
      }
    }
    else
    {
      // The receiving side never types a code, so any earlier request for one is cleared.
      codeEntryRequired = false;
      ArrayList<String> ipAddresses = NetworkUtils.getIpAddresses();
      if (ipAddresses.size() > 0)
      {
        if (!ipAddresses.get(0).equals("192.168.49.1"))
        {
          // this device is not the group owner, show the last part of its address as code
          showThisCodeFragment();

          String[] sa = ipAddresses.get(0).split("\\.");
          if ((sa != null) && (sa.length == 4))
          {
            enterThisCodeFragment.setCode(sa[3]);
          }
          else
          {
            enterThisCodeFragment.setCode("000");
          }
        }

        return;
      }
    }

    // Reached only when no address was found, in either role.
    showConnectionFaulty();
  }

  private void showConnectionFaulty()
  {
    String s = resources.getString(R.string.connection_may_be_faulty);
    MessageDialog dlg = new MessageDialog(resources.getString(R.string.information), s, new OkListener()
    {
      @Override
      public void onResult(String selectedButton, OkButton clickedButton)
      {
        switch (clickedButton)
        {
          case BUTTON_OK:
            break;
        }
      }
    });

    dlg.show(getSupportFragmentManager(), "");

    // Adds an empty line to the log, or leaves it empty if it was blank.
    appendStatus("");
  }

  private void showCodeFragment()
  {
    FragmentTransaction fTransaction = this.getSupportFragmentManager().beginTransaction();
    fTransaction.show(enterCodeHereFragment);
    fTransaction.commit();

    return;
  }

  private void showThisCodeFragment()
  {
    FragmentTransaction fTransaction = this.getSupportFragmentManager().beginTransaction();
    fTransaction.show(enterThisCodeFragment);
    fTransaction.commit();

    return;
  }

  private void checkLowSpace()
  {
    try
    {
      // The warning is shown at most once per activity instance, even though onStart calls this
      // method on every start.
      if (lowSpaceWarned)
      {
        return;
      }

      // only internal storage is used
      Double freeInternalSpace = StorageUtils.getInternalFreeSpace(this);
      // No warning when the free space is unknown (null) or 150 or more. For example, 97.5 is
      // shown with two decimals in the warning text.
      if ((freeInternalSpace != null) && (freeInternalSpace < 150))
      {
        String formattedMb = NumberFormatter.formatTwoDecimals(freeInternalSpace);
        String internalMessage = resources.getString(R.string.transfer_low_space_warning_x_mb, formattedMb + "");

        MessageDialog dlg = new MessageDialog(resources.getString(R.string.warning), internalMessage, new OkListener()
        {
          @Override
          public void onResult(String selectedButton, OkButton clickedButton)
          {
            switch (clickedButton)
            {
              case BUTTON_OK:
                break;
            }
          }
        });

        dlg.show(getSupportFragmentManager(), "");
        lowSpaceWarned = true;
      }
    }
    catch (Throwable throwable)
    {
      // A failure in the space check is only logged; it never stops the transfer screen.
      Logger.logError(throwable);
    }
  }

  private void startReceive()
  {
    // showPeerStatus can report CONNECTED more than once. This guard keeps a second task from
    // trying to bind the port while the first one still holds it.
    if (receiving == false)
    {
      receiveTask = new ReceiveFlashcardsTask(this, statusText);
      receiveTask.execute();
      receiving = true;
    }
  }

  private void updateTitle()
  {
    try
    {
      String title;
      // The current action bar title is reused when there is one; otherwise the activity's title
      // resource is used. The app version is added in parentheses.
      if ((getSupportActionBar() != null) && (getSupportActionBar().getTitle() != null))
      {
        title = getSupportActionBar().getTitle().toString();
      }
      else
      {
        title = resources.getString(R.string.title_activity_transfer_flashcards);
      }

      String version = getAppVersion();
      String titleVersion = resources.getString(R.string.app_version_X, version);

      String newTitle = title + " (" + titleVersion + ")";

      // Without an action bar nothing is shown, and any exception while building the title is
      // ignored.
      if (getSupportActionBar() != null)
      {
        getSupportActionBar().setTitle(newTitle);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Adds a message line to the status log and must run on the UI thread, which is why background
   * callbacks wrap their calls in runOnUiThread.
   */
  private void appendStatus(String status)
  {
    String current = statusText.getText().toString().trim();
    // Whitespace-only text counts as empty. In that case the message replaces it, so the log never
    // starts with a blank line.
    if (current.isEmpty())
    {
      statusText.setText(status);
    }
    else
    {
      statusText.append("\n" + status);
      // Scrolling only happens when a line is appended below existing text, so the newest line
      // stays visible.
      statusScrollView.smoothScrollTo(0, statusText.getBottom());
    }
  }
  //endregion Private Methods

  //region Public Methods

  public void connectToDevice(WifiP2pConfig config)
  {
    // onSuccess only confirms that the request was accepted. The device shows as connected later,
    // when showPeerStatus receives the CONNECTED status.
    wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener()
    {
      @Override
      public void onFailure(int reasonCode)
      {
        // The generic failure message always appears. A second line explaining the reason is added
        // only for the three known reason codes; other codes return after the generic message.
        String s = resources.getString(R.string.connect_failed_retry);
        ToastUtils.showShortToast(ActivityTransferFlashcards.this, s);
        appendStatus(s);

        int reasonTextId;
        if (reasonCode == WifiP2pManager.P2P_UNSUPPORTED)
        {
          reasonTextId = R.string.connect_failed_reason_p2p_unsupported;
        }
        else if (reasonCode == WifiP2pManager.ERROR)
        {
          reasonTextId = R.string.connect_failed_reason_error;
        }
        else if (reasonCode == WifiP2pManager.BUSY)
        {
          reasonTextId = R.string.connect_failed_reason_busy;
        }
        else
        {
          return;
        }

        appendStatus(resources.getString(reasonTextId));
      }

      @Override
      public void onSuccess()
      {
        String s = resources.getString(R.string.connect_successful);
        ToastUtils.showShortToast(ActivityTransferFlashcards.this, s);
        appendStatus(s);
      }
    });
  }

  public void setTargetDevice(WifiP2pDevice device)
  {
    this.targetDevice = device;
  }

  public void setWifiEnabled(boolean enabled)
  {
    this.wifiEnabled = enabled;
  }

  public void showPeerStatus(WifiP2pDevice device)
  {
    // This line is read again by sendFlashcards and onConnectClicked, which look for the connected
    // word in it, so its format affects their checks.
    thisDeviceStatusText.setText(device.deviceName + " (" + statusToText(device.status) + ")");

    switch (device.status)
    {
      // Going back to available clears the sender role and any code display, so a new connection
      // starts with no leftover state.
      case (WifiP2pDevice.AVAILABLE):
      {
        searchButton.setEnabled(true);
        connectButton.setEnabled(true);
        sendButton.setEnabled(false);
        disconnectButton.setEnabled(false);
        connectInitiated = false;
        hideEnterThisCodeFragment();
        hideEnterCodeFragment();
        codeEntryRequired = false;
        break;
      }

      // While an invitation is pending, only Disconnect is enabled, which lets the user cancel it.
      case (WifiP2pDevice.INVITED):
      {
        searchButton.setEnabled(false);
        connectButton.setEnabled(false);
        sendButton.setEnabled(false);
        disconnectButton.setEnabled(true);
        break;
      }

      case (WifiP2pDevice.CONNECTED):
      {
        searchButton.setEnabled(false);
        connectButton.setEnabled(false);
        disconnectButton.setEnabled(true);

        // The device that pressed Connect becomes the sender. The other device becomes the
        // receiver and starts listening for data right away.
        if (connectInitiated)
        {
          sendButton.setEnabled(true);
          statusText.setText("");
          appendStatus(sendReadyText);
        }
        else
        {
          sendButton.setEnabled(false);
          statusText.setText("");
          appendStatus(waitingForDataText);
          startReceive();
        }

        // The address check is posted on the status view three seconds later. The flag lets
        // onResume post it again if onPause removed it first.
        connectionCheckPending = true;
        statusText.postDelayed(connectionCheck, 3000);
        break;
      }

      // After a failure, only Disconnect stays enabled so the group can be removed, and all role
      // and code state is cleared.
      case (WifiP2pDevice.FAILED):
      {
        searchButton.setEnabled(false);
        connectButton.setEnabled(false);
        sendButton.setEnabled(false);
        disconnectButton.setEnabled(true);
        connectInitiated = false;
        codeEntryRequired = false;
        hideEnterThisCodeFragment();
        hideEnterCodeFragment();
        break;
      }

      case (WifiP2pDevice.UNAVAILABLE):
      {
        searchButton.setEnabled(false);
        connectButton.setEnabled(false);
        sendButton.setEnabled(false);
        disconnectButton.setEnabled(false);
        connectInitiated = false;
        codeEntryRequired = false;
        hideEnterThisCodeFragment();
        hideEnterCodeFragment();
        break;
      }
    }
  }

  //endregion Public Methods

  //region Overriding Methods
  @Override
  public void onBackPressed()
  {
    // The base class handles back first, and then the Wi-Fi Direct group is removed, so the peer
    // does not stay connected after the screen closes.
    super.onBackPressed();
    disconnect();
  }

  /**
   * A lost channel is re-initialised once. The found devices and role flags are cleared first, so
   * nothing from the old channel is used again.
   */
  @Override
  public void onChannelDisconnected()
  {
    // we will try once more
    if (wifiP2pManager != null && !channelRetried)
    {
      resetConnection();
      channelRetried = true;
      wifiP2pManager.initialize(this, getMainLooper(), this);
    }
  }

  /**
   * Arrives after a connection forms and closes the connecting dialog that onConnectClicked
   * opened.
   */
  @Override
  public void onConnectionInfoAvailable(WifiP2pInfo info)
  {
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }

    this.connectionInfo = info;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transfer_flashcards);

    // The database sent to the other device is the main database file itself. A received file is
    // written next to it under its own name, so it never overwrites the main file.
    databasePath = this.getDatabasePath("flashcards.db") + "";
    transferDbName = "flashcards_transfer.db";
    transferDbPath = this.getDatabasePath("flashcards.db").getParent() + "/" + transferDbName;

    // Keeps the screen on so the device does not go to sleep in the middle of a search or
    // transfer.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    //region Init Variables
    resources = getResources();

    availableText = resources.getString(R.string.available);
    invitedText = resources.getString(R.string.invited);
    connectedText = resources.getString(R.string.connected);
    failedText = resources.getString(R.string.failed);
    unavailableText = resources.getString(R.string.unavailable);
    unknownText = resources.getString(R.string.unknown);
    pressBackText = resources.getString(R.string.press_back_to_cancel);
    connectingToText = resources.getString(R.string.connecting_to_S1);
    waitingForDataText = resources.getString(R.string.waiting_for_data);
    sendReadyText = resources.getString(R.string.you_can_send_now);
    helpText = resources.getString(R.string.for_help_please);
    //endregion Init Variables

    //region Get Views
    rootLayout = (LinearLayout) findViewById(R.id.activityTransferFlashcardsLinearLayoutRoot);
    thisDeviceStatusText = (TextView) findViewById(R.id.activityTransferFlashcardsTextViewThisDeviceNameAndStatus);
    foundDevicesList = (ListView) findViewById(R.id.activityTransferFlashcardsListViewFoundDevicesNameAndStatus);
    statusScrollView = (ScrollView) findViewById(R.id.activityTransferFlashcardsScrollViewStatus);
    statusText = (TextView) findViewById(R.id.activityTransferFlashcardsEditTextStatus);
    searchButton = (Button) findViewById(R.id.activityTransferFlashcardsButtonSearch);
    connectButton = (Button) findViewById(R.id.activityTransferFlashcardsButtonConnect);
    disconnectButton = (Button) findViewById(R.id.activityTransferFlashcardsButtonDisconnect);
    sendButton = (Button) findViewById(R.id.activityTransferFlashcardsButtonSend);
    debugButton = (Button) findViewById(R.id.activityTransferFlashcardsButtonDebug);

    // Shown only on debug builds.
    debugButton.setVisibility( ReleaseConfig.isDebugBuild() ? View.VISIBLE : View.GONE );

    // The adapter gets the same list that onPeersAvailable refills, so the list view follows it
    // after each notifyDataSetChanged.
    foundDevicesList.setAdapter(new WifiP2pDeviceAdapter(this, R.layout.list_item_activity_transfer_flashcards, devices));

    foundDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
      {
        // Tapping a row only picks the target; the connection starts when Connect is pressed, and
        // onConnectClicked refuses to connect until a row has been tapped.
        final WifiP2pDevice device = (WifiP2pDevice) foundDevicesList.getAdapter().getItem(position);
        setTargetDevice(device);
        deviceTapped = true;
      }
    });

    FragmentManager fragmentManager = getSupportFragmentManager();
    // Both code fragments come from the layout and are hidden at the end of onCreate, until
    // checkConnectionState shows one.
    enterThisCodeFragment = (FragmentPleaseEnterThisCodeOnTheOtherDevice) fragmentManager
        .findFragmentById(R.id.activityTransferFlashcardsFragmentPleaseEnterThisCodeOnTheOtherDevice);
    enterCodeHereFragment = (FragmentPleaseEnterCodeFromTheOtherDeviceHere) fragmentManager
        .findFragmentById(R.id.activityTransferFlashcardsFragmentPleaseEnterCodeFromTheOtherDeviceHere);

    searchButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startDiscovery();
      }
    });

    connectButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onConnectClicked( );
      }
    });

    disconnectButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onDisconnectClicked( );
      }
    });

    sendButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendFlashcards();
      }
    });

    debugButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onDebugClicked( );
      }
    });
    //endregion Get Views

    //region Set-Up Essentials
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
    // These are the broadcasts the receiver created in onResume handles, covering state, peer
    // list, connection and this device.
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

    wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
    // This activity is passed as the ChannelListener, so a lost channel calls
    // onChannelDisconnected.
    channel = wifiP2pManager.initialize(this, getMainLooper(), this);
    //endregion Set-Up Essentials

    hideEnterThisCodeFragment();
    hideEnterCodeFragment();
    // The help text is the first log content, so later status lines are appended below it until a
    // step clears the log.
    statusText.setText(helpText);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater( ).inflate(R.menu.menu_activity_transfer_flashcards, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      // The toolbar back action removes the group before closing, the same as the hardware back
      // button.
      case R.id.activity_transfer_flashcards_action_back:
      {
        disconnect( );
        finish( );

        return true;
      }
      case R.id.activity_transfer_flashcards_action_help:
      {
        // The help hints come from a string array and are shown as a scrollable list with no
        // action on close.
        String[] listHelp = resources.getStringArray( R.array.activity_transfer_flashcards_string_array_hints );
        ArrayList<String> list = new ArrayList<>( );
        Collections.addAll( list, listHelp );
        ScrollMessageDialog dlg = new ScrollMessageDialog( resources.getString( R.string.help ), list, new ScrollListener( )
        {
          @Override
          public void onResult(String inputText, ScrollButton button)
          {
          }
        } );
        dlg.show( this.getSupportFragmentManager( ), "" );

        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Unregistering here pairs with the registration in onResume, so the receiver is registered
    // only while the screen is in front.
    unregisterReceiver(p2pReceiver);
    // Removing the posted check leaves connectionCheckPending true, so onResume posts it again
    // with a new three-second delay.
    statusText.removeCallbacks(connectionCheck);
  }

  @Override
  public void onPeersAvailable(WifiP2pDeviceList peerList)
  {
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }

    // The shown list is replaced completely with the latest peers and is not merged with the old
    // ones.
    devices.clear();
    devices.addAll(peerList.getDeviceList());
    ((WifiP2pDeviceAdapter) foundDevicesList.getAdapter()).notifyDataSetChanged();
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // A new receiver is made on each resume, with the manager, the channel and this activity,
    // which it updates.
    p2pReceiver = new WifiP2pReceiver(wifiP2pManager, channel, this);
    registerReceiver(p2pReceiver, intentFilter);
    if (connectionCheckPending)
    {
      statusText.postDelayed(connectionCheck, 3000);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState( outState );
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // Runs on every start, so the title, the space check and the Android 10 notice are all applied
    // again each time the screen comes back to the front.
    updateTitle();
    checkLowSpace();

    final int androidApi = SdkVersion.getSdkVersion();
    // SDK levels from Q onwards get the extra notice about how transfers work on newer Android
    // versions.
    if (androidApi >= Build.VERSION_CODES.Q)
    {
      showAndroid10Info();
    }

    return;
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // a receive still waiting for a sender ends with the screen: closing its server socket ends the
    // wait and frees the port, and the cancelled task reports nothing to the closed screen
    if (receiveTask != null)
    {
      receiveTask.cancel(false);
    }
    // Closing the socket makes a blocked accept throw, so the background task ends instead of
    // waiting for a sender that will never come.
    if (receiveServerSocket != null)
    {
      try
      {
        receiveServerSocket.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    try
    {
      // Styling waits for the first window focus, when the views exist and can be styled; the flag
      // keeps it to one run per instance. Errors are ignored, and the base call always runs.
      if (!stylesApplied)
      {
        themeApplier = new ThemeApplier(this);
        themeApplier.applyStyles(rootLayout, true);

        stylesApplied = true;
      }
    }
    catch (Exception exception)
    {
    }
    finally
    {
      super.onWindowFocusChanged(hasFocus);
    }

    return;
  }
  //endregion Overriding Methods

  //region Static Methods
  private boolean sameVersion(DatabaseHelper dbMain, DatabaseHelper dbSend)
  {
    // Compares the highest schema version of both databases. Any error counts as a mismatch, which
    // importReceivedDatabase reports as -1.
    try
    {
      int iTargetVersion = dbMain.getMaxSchemaVersion();
      int iSourceVersion = dbSend.getMaxSchemaVersion();

      return (iTargetVersion == iSourceVersion);
    }
    catch (Throwable throwable)
    {
      return false;
    }
  }

  /**
   * Copies until the input reaches end of stream, which happens when the sender closes its side.
   * It returns the number of bytes copied, or -1 after any error, and leaves both streams open for
   * the caller. For example, 2500 bytes are read as 1024, 1024 and 452 and return 2500.
   */
  private static int copyStream(InputStream inputStream, OutputStream outputStream)
  {
    int iBytesTotal = 0;
    byte[] buffer = new byte[1024];
    int length;

    try
    {
      while ((length = inputStream.read(buffer)) != -1)
      {
        outputStream.write(buffer, 0, length);
        iBytesTotal += length;
      }
    }
    catch (Exception e)
    {
      iBytesTotal = -1;
    }

    return iBytesTotal;
  }

  //endregion Static Methods

  //region Inner Classes
  private class ReceiveFlashcardsTask extends AsyncTask<Void, Void, String>
  {
    public ReceiveFlashcardsTask(Context context, View statusText)
    {
    }

    /**
     * Waits on transferPort for one sender and writes everything it sends to transferDbPath. It
     * returns the file path on success, "-1" when the directory or the copy fails, "-2" for an I/O
     * error (including the socket being closed by onDestroy), and "-3" for any other error.
     */
    @Override
    protected String doInBackground(Void... params)
    {
      ServerSocket ssServerSocket = null;
      Socket client = null;

      try
      {
        // The socket is also saved to the activity field so that onDestroy can close it and end
        // the blocking accept below.
        ssServerSocket = new ServerSocket(ActivityTransferFlashcards.transferPort);
        receiveServerSocket = ssServerSocket;

        // Blocks until a sender connects; only one connection is accepted per task.
        client = ssServerSocket.accept();

        connectionAccepted = true;

        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            appendStatus(resources.getString(R.string.receiving_data_please_wait));
          }
        });

        Thread.sleep(1000);

        final File flashcardsDatabaseFile = new File(transferDbPath);
        File dirs = new File(flashcardsDatabaseFile.getParent());

        if ((dirs.exists() == false) && (dirs.mkdirs() == false))
        {
          // could not create the directory
          return "-1";
        }

        // An old received file is removed first, so the new one starts empty.
        if (flashcardsDatabaseFile.exists())
        {
          flashcardsDatabaseFile.delete();
        }

        flashcardsDatabaseFile.createNewFile();
        InputStream inputStream = client.getInputStream();
        int waited;

        // iReceived is read only once. When nothing is buffered yet, all three checks below see
        // the same zero, adding up to a three-second wait before reading.
        int iReceived = inputStream.available();
        if (iReceived <= 0)
        {
          Thread.sleep(1000);
        }

        if (iReceived <= 0)
        {
          Thread.sleep(1000);
        }

        if (iReceived <= 0)
        {
          Thread.sleep(1000);
        }

        if (inputStream.available() > 0)
        {
          // wait until the amount of available data stops changing
          waited = 0;

          // Reads the buffered amount twice, half a second apart, until both readings match. For
          // example, 4096 then 8192 loops again, while 8192 then 8192 stops.
          while (waited == 0)
          {
            int i1 = inputStream.available();

            Thread.sleep(500);
            int i2 = inputStream.available();

            if (i1 == i2)
            {
              waited = 1;
            }
          }
        }

        OutputStream out = new FileOutputStream(flashcardsDatabaseFile);

        // A failed copy closes the output and reports "-1". The finally block below closes the
        // client and server sockets.
        int copiedBytes = copyStream(inputStream, out);
        if (copiedBytes < 0)
        {
          out.close();
          return "-1";
        }

        out.close();

        inputStream.close();

        client.close();

        ssServerSocket.close();
        // Clearing the flag lets a later CONNECTED status start a new receive on the same port.
        receiving = false;

        return flashcardsDatabaseFile.getAbsolutePath();
      }
      catch (IOException e)
      {
        e.printStackTrace();

        return "-2";
      }
      catch (Exception e)
      {
        return "-3"; // unknown error
      }
      finally
      {
        // Runs on the error paths and closes whichever sockets are still open, so the port is
        // released for a later receive.
        if ((ssServerSocket != null) && (ssServerSocket.isClosed() == false))
        {
          try
          {
            if (client != null)
            {
              client.close();
            }
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
          finally
          {
            if ((ssServerSocket != null) && (ssServerSocket.isClosed() == false))
            {
              try
              {
                ssServerSocket.close();
                receiving = false;
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }

    @Override
    protected void onPostExecute(String result)
    {
      // The error code itself is placed in the message, so the user sees which step failed.
      if ((result != null) && result.equals("-1"))
      {
        showTransferError(result);
        return;
      }

      if ((result != null) && result.equals("-2"))
      {
        showTransferError(result);
        return;
      }

      if ((result != null) && result.equals("-3"))
      {
        showTransferError(result);
        return;
      }

      if (result != null)
      {
        final File flashcardsDatabaseFile = new File(result);
        if (flashcardsDatabaseFile.exists())
        {
          // The received size is shown with the same units and rounding-up rules as the sending
          // side.
          float receivedBytes = flashcardsDatabaseFile.length();
          if (receivedBytes > 0)
          {
            String informText = "";

            if (receivedBytes < 1024)
            {
              informText = resources.getString(R.string.transfer_receive_finished_info, receivedBytes + " Byte.");
            }
            else if (receivedBytes < 1048576) // 1024*1024
            {
              DecimalFormat df = new DecimalFormat("#.##");
              df.setRoundingMode(RoundingMode.CEILING);

              double kb = receivedBytes / 1024f;
              String kbStr = df.format(kb);

              informText = resources.getString(R.string.transfer_receive_finished_info, kbStr + " KB.");
            }
            else
            {
              DecimalFormat df = new DecimalFormat("#.##");
              df.setRoundingMode(RoundingMode.CEILING);

              double mb = receivedBytes / 1048576f;
              String mbStr = df.format(mb);

              informText = resources.getString(R.string.transfer_receive_finished_info, mbStr + " MB.");
            }

            statusText.setText("");
            appendStatus(informText);
          }

          // The group is removed before importing, so the link ends even if the import later
          // fails.
          disconnect();

          try
          {
            // execute performs the import and stores its result in importResult, and onSuccess
            // turns that into both a status line and a dialog. A result of 0 is shown as zero
            // imported decks.
            ProgressTask.runWithProgress(ActivityTransferFlashcards.this,
                resources.getString(R.string.importing_please_wait), "", new ProgressTask.TaskCallback()
                {
                  @Override
                  public void onSuccess()
                  {
                    String inform = "";

                    if (importResult == -1)
                    {
                      inform = resources.getString(R.string.the_received_flashcards_are_not_compatible_please_update_the_app_on_both_devices_first);
                    }
                    else if (importResult == -2)
                    {
                      inform = resources.getString(R.string.an_unknown_error_has_occurred_im_sorry);
                    }
                    else
                    {
                      inform = resources.getString(R.string.S1_decks_have_been_imported, importResult + "");
                    }

                    appendStatus(inform);

                    MessageDialog dlg = new MessageDialog(resources.getString(R.string.information), inform, new OkListener()
                    {
                      @Override
                      public void onResult(String selectedButton, OkButton clickedButton)
                      {
                        switch (clickedButton)
                        {
                          case BUTTON_OK:
                            break;
                        }
                      }
                    });

                    dlg.show(getSupportFragmentManager(), "");
                  }

                  @Override
                  public void execute()
                  {
                    importResult = importReceivedDatabase();
                  }
                });
          }
          catch (Exception ed)
          {
          }
        }
      }
    }

    @Override
    protected void onPreExecute()
    {

    }
  }
  //endregion Inner Classes

  //region Helper Methods
  public void clearPeers()
  {
    devices.clear();
    ((WifiP2pDeviceAdapter) foundDevicesList.getAdapter()).notifyDataSetChanged();
  }

  public void disconnect()
  {
    // Clearing deviceTapped means the user must tap a device again before the next Connect. The
    // result of removing the group is ignored.
    deviceTapped = false;
    onDisconnected();
    wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener()
    {
      @Override
      public void onFailure(int reasonCode)
      {
      }

      @Override
      public void onSuccess()
      {
      }
    });
  }

  public void showSearchingDialog()
  {
    // Closes any open dialog first, so the searching dialog never stacks on top of an old one.
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }

    String message2 = resources.getString(R.string.searching_devices);
    // Indeterminate and cancelable with back, and cancelling has no further effect; peer or
    // connection callbacks close it.
    progressDialog = ProgressDialog.show(this, pressBackText, message2, true, true, new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
      }
    });
  }

  public void resetConnection()
  {
    // Used after a lost channel: the old peers and the connection role are both dropped.
    clearPeers();
    onDisconnected();
  }

  public void onDisconnected()
  {
    // Clears the role and code state and hides both code fragments, so a new connection starts as
    // if none had happened.
    connectInitiated = false;
    codeEntryRequired = false;
    connectionInfo = null;
    hideEnterThisCodeFragment();
    hideEnterCodeFragment();
  }

  private String statusToText(int status)
  {
    // Connected = 0, Invited = 1, Failed = 2, Available = 3, Unavailable = 4
    switch (status)
    {
      case WifiP2pDevice.CONNECTED:
      {
        return connectedText;
      }

      case WifiP2pDevice.INVITED:
      {
        return invitedText;
      }

      case WifiP2pDevice.FAILED:
      {
        return failedText;
      }

      case WifiP2pDevice.AVAILABLE:
      {
        return availableText;
      }

      case WifiP2pDevice.UNAVAILABLE:
      {
        return unavailableText;
      }
    }

    // Any status outside the five known values is shown as unknown.
    return unknownText;
  }

  private void logHostCount( )
  {
    NetworkUtils.getIpAddresses().size();
  }

  private boolean noFlashcardsOnDevice( )
  {
    // If counting fails, the result is false, so Connect is still allowed.
    boolean none = false;

    try
    {
      DatabaseHelper dbMain = new DatabaseHelper( this );

      // number of records
      none = (dbMain.countDeckTypeAnswersForUser(ReleaseConfig.getFlavorId()) == 0);
    }
    catch (Throwable throwable)
    {
    }

    return none;
  }

  private void showTransferError( String errorIdentifier )
  {
    // The error identifier, such as "-2", is shown as part of the message.
    String error = resources.getString(R.string.error_transferring_flashcards_S1, errorIdentifier);
    MessageDialog dlg = new MessageDialog(resources.getString(R.string.error), error, new OkListener()
    {
      @Override
      public void onResult(String selectedButton, OkButton clickedButton)
      {
        switch (clickedButton)
        {
          case BUTTON_OK:
            break;
        }
      }
    });

    dlg.show(getSupportFragmentManager(), "");
  }

  private String getAppVersion()
  {
    try
    {
      PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
      String version = pInfo.versionName;

      return version;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      // If the package cannot be looked up, "?" appears in the title in place of the version.
      return "?";
    }
  }

  private void onConnectClicked( )
  {
    // Connect is refused when this device has no flashcards, when it is already connected, or when
    // no target has been tapped, checked in that order.
    if (noFlashcardsOnDevice())
    {
      // no flashcards on this device to transfer
      MessageDialog dlg = new MessageDialog(resources.getString(R.string.information),
          resources.getString(R.string.transfer_no_flashcards_were_found_on_this_device), new OkListener()
      {
        @Override
        public void onResult(String selectedButton, OkButton clickedButton)
        {
          switch (clickedButton)
          {
            case BUTTON_OK:
              break;
          }
        }
      });

      dlg.show(this.getSupportFragmentManager(), "");
      return;
    }

    if (thisDeviceStatusText.getText().toString().contains(connectedText))
    {
      MessageDialog dlg = new MessageDialog(resources.getString(R.string.information),
          resources.getString(R.string.you_are_already_connected), new OkListener()
      {
        @Override
        public void onResult(String selectedButton, OkButton clickedButton)
        {
          switch (clickedButton)
          {
            case BUTTON_OK:
              break;
          }
        }
      });

      dlg.show(getSupportFragmentManager(), "");
      return;
    }

    if (deviceTapped == false)
    {
      MessageDialog dlg = new MessageDialog(resources.getString(R.string.information),
          resources.getString(R.string.you_must_tap_on_a_found_device_transfer_target_first), new OkListener()
      {
        @Override
        public void onResult(String selectedButton, OkButton clickedButton)
        {
          switch (clickedButton)
          {
            case BUTTON_OK:
              break;
          }
        }
      });

      dlg.show(getSupportFragmentManager(), "");
      return;
    }

    // Set before connecting, so that when CONNECTED arrives this device takes the sending role.
    // Nothing here clears it if the request fails.
    connectInitiated = true;

    WifiP2pConfig config = new WifiP2pConfig();
    config.deviceAddress = targetDevice.deviceAddress;
    // Uses push-button setup to the tapped device's address.
    config.wps.setup = WpsInfo.PBC;

    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }

    connectingToText = resources.getString(R.string.connecting_to_S1, targetDevice.deviceName);
    // The connecting dialog is cancelable, and onConnectionInfoAvailable closes it once the
    // connection forms.
    progressDialog = ProgressDialog.show(this, pressBackText, connectingToText, true, true);
    connectToDevice(config);
  }

  private void onDebugClicked( )
  {
    logHostCount( );

    System.getProperty("java.net.preferIPv4Stack");
  }

  private void onDisconnectClicked( )
  {
    disconnect( );
  }
  //endregion Helper Methods

  //region WifiP2pDeviceAdapter
  private class WifiP2pDeviceAdapter extends ArrayAdapter<WifiP2pDevice>
  {
    private List<WifiP2pDevice> devices;
    private LayoutInflater inflater;

    public WifiP2pDeviceAdapter(Context context, int resourceId, List<WifiP2pDevice> devices)
    {
      super(context, resourceId, devices);
      this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.devices = devices;
    }

    /**
     * Styling is posted to run after the row view is attached. It is skipped while themeApplier is
     * still null, which is the case before the first window focus.
     */
    private void attachHighlight(final View view)
    {
      view.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (themeApplier != null)
          {
            themeApplier.applyStyles(view, false);
          }
        }
      });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View rowView;

      // Only newly inflated rows are styled. Recycled rows keep the styling they got when they
      // were first created.
      if (convertView == null)
      {
        convertView = inflater.inflate(R.layout.list_item_activity_transfer_flashcards, parent, false);
        attachHighlight(convertView);
        rowView = convertView;
      }
      else
      {
        rowView = convertView;
      }

      WifiP2pDevice device = devices.get(position);
      if (device != null)
      {
        TextView deviceNameAndStatus = (TextView) rowView.findViewById(R.id.found_device_name);

        if (deviceNameAndStatus != null)
        {
          // Uses the same "name (status)" format as this device's own status line.
          deviceNameAndStatus.setText(device.deviceName + " (" + statusToText(device.status) + ")");
        }
      }

      return rowView;
    }
  }
  //endregion WifiP2pDeviceAdapter
}
