/*
 * Sends text lines to the selected TV over TCP through one process-wide instance. Each send method
 * does its network work on a new worker thread, and the caller joins that thread, except for
 * non-blocking status sends, so a call returns only when the work ends. The worker writes results
 * into fields (tcpMessageStatus, receivedMessage), and the caller reads them after the join. One
 * long-lived touchpad connection is held in touchpadSocket: createSocketConn opens it,
 * destroySocketConn closes it, and sendTCPMsgToTouchpadSocket reuses it. setSelectedTV must be
 * called before any send, and registered delegates hear of TCP failures and of a touchpad
 * connection being made.
 */
package com.Welderia.TVCommunicator;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;

public class TVMessenger {
    static final String TAG = "TVMessenger";
    /**
     * The TV every send targets. Every method except destroySocketConn dereferences it with no
     * null check, so it must be set first.
     */
    private TV selectedTV;
    /**
     * Null until the first delegate is added, which is why each reader checks it for null first.
     */
    protected HashSet<TVCommunicatorActivityDelegate> activityDelegateList;
    private static TVMessenger instance = null;
    /**
     * The worker thread writes this and the caller reads it after the join. It holds "" before the
     * send starts, the reply line on success, and null on a timeout or when the stream ends with
     * no line.
     */
    private String receivedMessage;
    /**
     * The result of the latest boolean send. Its worker writes it, and the caller reads it after
     * the join.
     */
    private boolean tcpMessageStatus = false;
    /**
     * While this is non-null, createSocketConn opens no new connection. It is set before connect
     * finishes, so it is already non-null while a connection is being made.
     */
    private Socket touchpadSocket;

    protected TVMessenger() {
    }

    /**
     * Builds the instance on first use. Each later call returns that same object until
     * clearTVMessenger drops it.
     */
    public static TVMessenger getInstance() {
        if (instance == null) {
            instance = new TVMessenger();
        }

        return instance;
    }

    public void setSelectedTV(TV selectedTV) {
        this.selectedTV = selectedTV;
    }
    /**
     * The set is a HashSet, so adding a delegate that is already present, by equals, has no
     * effect.
     */
    public void addActivityDelegateToList(TVCommunicatorActivityDelegate activityDelegate) {
        if (activityDelegateList == null) {
            activityDelegateList = new HashSet<>();
        }

        activityDelegateList.add(activityDelegate);
    }

    /**
     * Only the static reference is dropped. The next getInstance builds a fresh messenger with no
     * TV, delegates or touchpad socket, while holders of the old one keep using it, and the old
     * touchpad socket is not closed.
     */
    public void clearTVMessenger()
    {
        instance = null;
    }

    /**
     * Sends one line and returns true on success or false when the connect or the write throws.
     * When the TV has no address or is offline, it returns true without sending anything. The
     * connect waits at most 2000 ms. With openAlertMessage set, a failure reports the TCP socket
     * problem type to each delegate.
     */
    public boolean sendTCPMsgToTv(final String message, final boolean openAlertMessage) throws IOException {
        boolean returnValue;
        if (selectedTV.getIpAddress() != null && selectedTV.isOnline())
        {
            final String serverIP = selectedTV.getIpAddress();
            final int TVPort = selectedTV.getPort();
            Log.d(TAG, "sendTCPMsgToTv message: " + message + " Port : "+TVPort +" TVIP : " + serverIP);
            Thread msgThread = new Thread(new Runnable() {
                private boolean mutexControl = true;

                @Override
                public void run() {
                    Socket tmpSock = null;
                    try {
                        mutexControl = true;
                        InetAddress serverAddress = InetAddress.getByName(serverIP);
                        Socket socket = new Socket();
                        tmpSock = socket;
                        SocketAddress sa = new InetSocketAddress(serverAddress, TVPort);
                        socket.connect(sa, 2000);
                        OutputStream os = socket.getOutputStream();
                        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)), true);
                        out.println(message);
                        // The finally block closes this socket a second time. A second close on an
                        // already-closed socket has no effect.
                        socket.close();
                        tcpMessageStatus = true;
                    } catch (Exception e) {
                        tcpMessageStatus = false;
                        e.printStackTrace();

                        if (activityDelegateList != null && mutexControl && openAlertMessage) {
                            for (TVCommunicatorActivityDelegate activityDelegate : activityDelegateList) {
                                activityDelegate.connectionProblemOccured(TVUtil.PROBLEM_TYPE_TCP_SOCKET);
                            }
                            mutexControl = false;
                        }
                    } finally {
                        if (tmpSock != null) {
                            try {
                                tmpSock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            msgThread.start();
            try {
                // The join makes the line below read this send's result. If the wait is
                // interrupted, the read may give the result of an earlier send.
                msgThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            returnValue = tcpMessageStatus;
        }
        else
            returnValue = true;
        return returnValue;
    }

    /**
     * The caller still waits for the worker, but every failure is swallowed and nothing is
     * returned. The method does nothing when the TV has no address or is offline.
     */
    public void sendTCPMsgToTvNotReturn(final String message, final int port, final int timeout)
    {
        if (selectedTV.getIpAddress() != null && selectedTV.isOnline())
        {
            Log.d(TAG, "sendTCPMsgToTvNotReturn message: " + message);
            Thread tcpMsgNotReturnThread = new Thread(new Runnable() {
                // Read when the Runnable is built, on the caller's thread, before the worker
                // starts.
                String serverIP = selectedTV.getIpAddress();

                @Override
                public void run() {
                    Socket tmpSock = null;
                    try {
                        InetAddress serverAddress = InetAddress.getByName(serverIP);
                        Socket socket = new Socket();
                        tmpSock = socket;
                        SocketAddress sa = new InetSocketAddress(serverAddress, port);
                        // The timeout is in milliseconds and bounds only the connect, not the
                        // write.
                        socket.connect(sa, timeout);
                        OutputStream os = socket.getOutputStream();
                        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)), true);
                        out.println(message);
                        socket.close();
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    } finally {
                        if (tmpSock != null) {
                            try {
                                tmpSock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            tcpMsgNotReturnThread.start();
            try {
                tcpMsgNotReturnThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request and reply: sends one line and returns the first line the TV sends back. It returns
     * null when the TV has no address or is offline.
     */
    public String sendTCPMsgToTv(final String message, final int port, final int timeout)
    {
        if (selectedTV.getIpAddress() != null && selectedTV.isOnline())
        {
            Log.d(TAG, "sendTCPMsgToTv message: " + message);
            receivedMessage = "";
            Thread tcpMsgThread = new Thread(new Runnable() {
                String serverIP = selectedTV.getIpAddress();

                @Override
                public void run() {
                    Socket tmpSock = null;
                    try {

                        InetAddress serverAddress = InetAddress.getByName(serverIP);
                        Socket socket = new Socket();
                        tmpSock = socket;
                        // This timeout bounds the readLine below as well as the connect. For
                        // example, with timeout 3000, a TV that stays silent for 3 s causes a
                        // SocketTimeoutException, and the method returns null.
                        socket.setSoTimeout(timeout);
                        socket.setKeepAlive(true);
                        SocketAddress sa = new InetSocketAddress(serverAddress, port);
                        socket.connect(sa, timeout);
                        if (socket.isConnected()) {
                            OutputStream os = socket.getOutputStream();
                            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)), true);
                            out.println(message);
                            // The second argument is the buffer size in characters, not a timeout.
                            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()), 30000);
                            Log.d(TAG, "before readLine");

                            // Blocks until a line terminator arrives. Returns null if the TV
                            // closes the connection without sending a line.
                            receivedMessage = in.readLine();
                            Log.d(TAG, "received message : " + receivedMessage);
                            in.close();
                            os.close();
                            out.close();
                        }

                    } catch (SocketTimeoutException e) {
                        // A connect or read timeout gives null. Any other failure leaves the ""
                        // set before the worker started, so a caller can tell the two cases apart.
                        receivedMessage = null;
                        e.printStackTrace();
                        Log.d(TAG, "socket time out exception !!!!");
                    } catch (Exception e) {

                    } finally {

                        if (tmpSock != null) {
                            try {
                                tmpSock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            tcpMsgThread.start();
            try
            {
                tcpMsgThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return receivedMessage;
        }
        else
            return null;
    }

    /**
     * Writes one line on a socket the caller owns and keeps open; the writer is never closed, so
     * the socket stays usable. With isBlocking false, the method returns right after starting the
     * worker, so several such sends may reach the socket in any order.
     */
    public void sendTCPMsgViaStatusSocket(final String message, final Socket statusSocket, boolean isBlocking){
        if (selectedTV.getIpAddress() != null && selectedTV.isOnline())
        {
            Thread statusMsgThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream os = statusSocket.getOutputStream();

                        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)), true);
                        out.println(message);
                        Log.d(TAG, "sendTCPMsgViaStatusSocket message: " + message);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                    }
                }
            });
            statusMsgThread.start();
            if (isBlocking) {
                try {
                    statusMsgThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the touchpad connection, waiting on a worker thread. It does nothing if a connection
     * already exists or the TV has no address or is offline.
     */
    public void createSocketConn(final int portNumber) {
        Log.d(TAG, "createSocketConn");

        if (selectedTV.getIpAddress() != null && selectedTV.isOnline() && touchpadSocket == null) {
            Thread socketConnectionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String serverIP = selectedTV.getIpAddress();

                    try {
                        InetAddress serverAddress = InetAddress.getByName(serverIP);
                        touchpadSocket = new Socket();

                        // Lets bind succeed on the fixed local port while an earlier connection
                        // from that port is still in TIME_WAIT.
                        touchpadSocket.setReuseAddress(true);
                        // Touchpad traffic always goes out from a fixed local port
                        SocketAddress localAddress = new InetSocketAddress(45327);
                        touchpadSocket.bind(localAddress);

                        SocketAddress sa = new InetSocketAddress(serverAddress, portNumber);

                        // No timeout is given, so this waits until the OS gives up, and the caller
                        // stays blocked through the join.
                        touchpadSocket.connect(sa);

                        // Delegates are told only after the connect succeeds.
                        if (activityDelegateList != null)
                        {
                            for(TVCommunicatorActivityDelegate activityDelegate : activityDelegateList)
                            {
                                activityDelegate.onTouchpadSocketConnectionEstablished();
                            }
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        // getByName failed before a new socket was made, so there is nothing to
                        // close.
                        touchpadSocket = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Closed so that the fixed local port is free for the next try.
                        try {
                            touchpadSocket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        touchpadSocket = null;
                    }
                }
            });
            socketConnectionThread.start();
            try {
                socketConnectionThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also runs when no TV is selected, so the socket can be dropped after the selection is
     * cleared; the close happens on its own thread, which is joined.
     */
    public void destroySocketConn() {
        Log.d(TAG, "destroySocketConn");

        if (selectedTV == null || (selectedTV.getIpAddress() != null && selectedTV.isOnline())) {
            Thread destroyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // Null when no connection was open. The method then only clears the field.
                        if (touchpadSocket != null) {
                            touchpadSocket.close(); // Terminates socket connection immediately.
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Cleared even when close threw, so the next createSocketConn is not skipped.
                    touchpadSocket = null;
                }
            });
            destroyThread.start();
            try {
                destroyThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one line on the touchpad connection. destroySocketConn and createSocketConn each
     * start and join their own thread from inside this worker.
     */
    public void sendTCPMsgToTouchpadSocket(final String message, final int port) {
        if (selectedTV.getIpAddress() != null && selectedTV.isOnline())
        {
            Thread tcpMsgThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With no connection, this call only connects. The message is dropped, not
                        // queued.
                        if (touchpadSocket == null)
                            createSocketConn(port);
                        else {
                            OutputStream os = touchpadSocket.getOutputStream();

                            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)), true);
                            out.println(message);
                            // PrintWriter hides write errors, so a dropped connection is found here.
                            if (out.checkError())
                                throw new IOException("touchpad socket write failed");
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "sendTCPMsgViaConnectedSocket I/O exceptiopn");
                        // The old socket must be closed and cleared first, because
                        // createSocketConn does nothing while touchpadSocket is non-null. The
                        // failed message is not sent again.
                        destroySocketConn();
                        createSocketConn(port);
                        e.printStackTrace();
                    }
                }
            });

            tcpMsgThread.start();
            try {
                tcpMsgThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
