package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

import com.game.AppController;

/**
 * client for the backend protocol, over http or a socket.
 * any read/write operation is blocking.
 */
public final class NetworkClient {
    
    private JsonParser parser; // parses server-responses
    private String sessionToken; // session token, sent with each request
    private AppController app; // app controller
    private static Random random = new Random(); // random-generator
    
    // URLs we use to connect to backend
    public static String socketUrl = "socket://mapi.meetapp.example:4442";
    public static String httpUrl = "http://mapi.meetapp.example:80";
    
    // connection types list
    private static String[] connectionTypes = {"auto", "socket", "http", "https"};
    
    // current connection type (0 = auto, 1 = socket, 2 = http)
    private byte connectionType = 0;
    
    // SOCKET->
    private StreamConnection socketConnection = null; // socket-connection
    private OutputStream outputStream = null; // socket-write stream
    private InputStream inputStream = null; // socket-read stream
    private boolean socketOpen = false; // is socket still open and useable
    // <-SOCKET
    
    /**
     * offline mode, if true image requests return no data
     */
    public boolean offline = false;
    
    // request state used for image downloads
    private RequestRunner imageRequest;
    
    // total # of bytes transferred
    private int bytesTransferred = 0;
    
    // # of http-connections currently open
    private static int httpOpenCount;
    // # of socket-connections currently open
    private static int socketOpenCount;
    
    /**
     * creates new networkClient.
     */
    public NetworkClient(AppController a) {
        this.app = a;
        
        // All image downloads share this one runner, with request type 26.
        this.imageRequest = new RequestRunner(this);
        
        this.imageRequest.requestType = 26;
        
        this.parser = new JsonParser();
    }
    
    /**
     * Synchronized on the same monitor as request, so only one exchange uses the connection at a
     * time. When offline, it returns an empty array, not null.
     */
    public final synchronized byte[] getImage(ParamMap params) throws Exception {
        if (this.offline) return new byte[0];
        
        // This writes "op" into the caller's map.
        params.put("op", "getImage");
        
        byte[] response = sendRequest(buildQuery(params, this.sessionToken), false, this.imageRequest, null);
   
        // The traffic estimate is reply bytes plus query length plus a flat 100, e.g. a 2000-byte
        // image and a 60-char query add 2160.
        this.addBytesTransferred(response.length + this.buildQuery(params, this.sessionToken).length() + 100);
        
        return response;
    }

    /**
     * sends request-params to the server
     */
    public final synchronized ServerReply request(ParamMap params, boolean update, RequestRunner runner, byte[] image) throws Exception {
        ParamMap reply = null;
        
        try {
            String query = buildQuery(params, this.sessionToken);
            String response = new String(sendRequest(query, update, runner, image));
            
            this.addBytesTransferred(response.length() + this.buildQuery(params, this.sessionToken).length() + 100);
            
            try {
                reply = (ParamMap) parser.parse(response);
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure is reported to the caller with this one generic message.
                throw new Exception("Couldn't parse server response");
            }
            
            // store session-token
            if (reply.containsKey("t")) {
                this.sessionToken = String.valueOf(reply.get("t"));
            }
        } catch (Exception e) {
            throw e; // pass the exception on to the caller
        }
        
        return new ServerReply(reply);
    }
    
    /**
     * Type 1 uses the socket and 2 uses http; any other value probes http first. On
     * SecurityException, ConnectionNotFoundException or IOException from http, it stores type 1
     * and tries the socket. Other exceptions from http propagate. This method never changes
     * connectionType itself; the probe reports its result through the app and the saved
     * preferences.
     */
    private byte[] sendRequest(String query, boolean update, RequestRunner runner, byte[] image) throws Exception {
        byte[] buf = new byte[]{};
        
        // if there's no connection-type chosen yet, test http first and then the socket
        switch (this.connectionType) {
	  case 1:
                //opens only, if not already open.
                if (!this.socketOpen) this.openSocket();
                buf = this.sendOverSocket(query, runner, image);
                break;
	  case 2:
                buf = this.sendOverHttp(query, runner, image);
                break;
	  default:
                try {
		    this.app.navigator.showBusy("testing connection type http");
		    buf = this.sendOverHttp(query, runner, image);

		    // http worked.
		    this.app.setConnType((byte) 2);
                    this.app.prefs.put("conType", String.valueOf(2));
                    this.app.prefs.save();
                    // A working http request skips the socket probe.
                    break;
                } catch (SecurityException secEx) {
		    // try socket instead
                    this.app.setConnType((byte) 1);
                    this.app.prefs.put("conType", String.valueOf(1));
                    this.app.prefs.save();
		} catch (ConnectionNotFoundException ce) {
		    // try socket instead
                    this.app.setConnType((byte) 1);
		    this.app.prefs.put("conType", String.valueOf(1));
                    this.app.prefs.save();
		} catch (IOException ioEx) {
		    // try socket instead
                    this.app.setConnType((byte) 1);
		    this.app.prefs.put("conType", String.valueOf(1));
                    this.app.prefs.save();
		}

                try {
                    this.app.navigator.showBusy("testing connection type socket");
                    if (!this.socketOpen) this.openSocket();
                    buf = this.sendOverSocket(query, runner, image);

                    // socket worked. use it
                    this.app.setConnType((byte) 1);
                    this.app.prefs.save();
                } catch (Exception ioEx) {
                    // When both transports fail, the socket is closed and the error goes back to
                    // the caller. The saved type stays at 1 from the catch above.
                    this.closeSocket();
                    // _don't_ try to establish another connection, we couldn't
                    // possibly connect at all; pass back exception to app
                    throw ioEx;
                }
                
                break;
	};
        
        return buf;
    }
    
    /**
     * Closing the socket makes a blocked socket read fail and leaves socketOpen false, so the next
     * socket request reopens it.
     */
    public final void cancelPending(){
        switch (this.connectionType) { 
        case 1: 
            this.closeSocket();
            break;
	  default:
	    // do nothing. cancel does not have any effect for http.
            break;
        }
    }
    
    /**
     * Sends a request via HTTP
     */
    private byte[] sendOverHttp(String query, RequestRunner runner, byte[] image) throws IOException {
        // Http
        HttpConnection connection = null; // open connection
        OutputStream out = null; // output stream
        InputStream in = null; // input stream

        // start watchdog
        ConnectionWatchdog watchdog = new ConnectionWatchdog(this, runner);
        Timer timer = new Timer();
        timer.schedule(watchdog, 10l);
        watchdog.touch();

        try {
            // create http-connection with read/write access
            connection = (HttpConnection) Connector.open(httpUrl, Connector.READ_WRITE, true);
            // track overall connections opened for debugging
            httpOpenCount++;

            // get bytes to send
            byte[] postData = NetworkClient.frameMessage(query, image);

            // setup connection
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("User-Agent", "meetapp/1.0");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Pragma", "no-cache");
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
            connection.setRequestProperty("Content-Type", "application/octet-stream");

            // output
            out = connection.openOutputStream();
            try {
                // write data in chunks
                NetworkClient.writeChunked(out, postData, watchdog,
                        runner != null ? runner.busyIndicator : null);
            } catch (Exception e) {
                // write errors fail the request
                throw e;
            }
            out.flush();
            watchdog.touch(); 
            out.close();
            watchdog.touch();

            // Any status other than 200 fails the request before the body is read.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                int responseCode = connection.getResponseCode();
                throw new IOException(TextUtil.format("invalid status %s, operation cancelled.", String.valueOf(responseCode)));
            }

            watchdog.touch();

            // input
            in = connection.openInputStream();
            int contentLength = 0;

            // skip the first header field
            try {
                NetworkClient.readField(in, (byte) '|');
            } catch (IOException ex) {
                // ignored
            }
            watchdog.touch();

            // try to get content length...
            try {
                // An empty or non-numeric count becomes an IOException tagged "#1D". A negative
                // count fails in readChunked and is wrapped below.
                contentLength = Integer.parseInt(NetworkClient.readField(in, (byte) '|'));
            } catch (NumberFormatException ex) {
                throw new IOException(TextUtil.format("unexcpected reply-format [%s] from the server.", "#1D"));
            }
            watchdog.touch();
            byte[] responseData;
        
            try {
                responseData = NetworkClient.readChunked(in, contentLength, watchdog,
                        runner != null ? runner.busyIndicator : null);
            } catch (Exception ex) {
                // something went wrong -> fail
                throw new IOException(TextUtil.format("unexcpected reply-format [%s] from the server.", "contentLength")
                        + " "
                        + contentLength
                        + " "
                        + ex.getMessage()
                        + ex.toString());
            }

            return responseData;
        } finally {
            // cleanup, also when the request failed
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }
            try {
                // The open counter goes down only when close returns normally.
                if (connection != null) {
                    connection.close();
                    // track overall amount of open connections
                    httpOpenCount--;
                }
            } catch (IOException ex) {
            }

            // stop watchdog
            watchdog.stop();
            timer.cancel();
        }
    }
        
    /**
     * opens a new socket connection
     */
    private void openSocket() throws IOException {
        // socketOpen is cleared first, so a failure partway through leaves it false and the next
        // request tries to open again.
        this.socketOpen = false;

        // create connection socket and its streams
        this.socketConnection = (StreamConnection) Connector.open(socketUrl);
        // track connections opened
        this.socketOpenCount++;
        this.outputStream = this.socketConnection.openOutputStream();
        this.inputStream = this.socketConnection.openInputStream();
            
        this.socketOpen = true;
    }
    
    /**
     * closes socket connection
     */
    private void closeSocket() {
        // close all streams and connection
        try {
            if (this.inputStream != null) this.inputStream.close();
        } catch (IOException ex) {}
        try {
            if (this.outputStream != null) this.outputStream.close();
        } catch (IOException ex) {}
        try {
            if (this.socketConnection != null) {
                this.socketConnection.close();
                // track open connections
                this.socketOpenCount--;
            }
        } catch (IOException ex) {}
            
        // After this, sendRequest reopens the socket before the next socket request.
        this.socketOpen = false;
    }
        
    /**
     * closes a socket-connection and reestablishes it
     */
    private void reconnectSocket() throws IOException {
        this.closeSocket();
        this.openSocket();
    }
                
    /**
     * sends a request via socket-connection.
     */
    private byte[] sendOverSocket(String query, RequestRunner runner, byte[] image) throws IOException {
        // start watchdog
        ConnectionWatchdog watchdog = new ConnectionWatchdog(this, runner);
        Timer timer = new Timer();
        timer.schedule(watchdog, 10l);
        watchdog.touch();

        // get bytes to send
        byte[] postData = NetworkClient.frameMessage(query, image);

        try {
            // send
            try {
                NetworkClient.writeChunked(this.outputStream, postData, watchdog,
                        runner != null ? runner.busyIndicator : null);
                this.outputStream.flush();
            } catch (Exception e) {
                // close old connection, re-establish socket-connection for the next try, fail this one
                this.reconnectSocket();
                throw e;
            }
            watchdog.touch();

            int readLength = 0; // length of socket read

            // skip the first header field
            try {
                NetworkClient.readField(this.inputStream, (byte) '|');
            } catch (Exception e) {
                this.reconnectSocket();
                throw e;
            }

            watchdog.touch();

            // try to get content-length
            try {
                readLength = Integer.parseInt(NetworkClient.readField(this.inputStream, (byte) '|'));
            } catch (Exception e) {
                this.reconnectSocket();
                throw e;
            } 
            watchdog.touch();
            
            // read chunks
            byte[] responseData = null;
            try {
                responseData = NetworkClient.readChunked(this.inputStream, readLength, watchdog,
                        runner != null ? runner.busyIndicator : null);
            } catch (Exception e) {
                // reading failed, reconnect
                this.reconnectSocket();
                throw e;
            }

            return responseData;
        } finally {
            // stop watchdog
            watchdog.stop();
            timer.cancel();
        }
    }
        
    /**
     * Constructs a query string from current request-params.
     * 
     * @return String to send to the server
     */
    private static final String buildQuery(ParamMap reqParams, String sessionToken) {
        // The result looks like "?rnd=42&t=abc&op=getImage&", with a trailing '&'. rnd is 0 to
        // 998. Values must be Strings; only values are URL-encoded, while keys and the token are
        // not.
        StringBuffer sb = new StringBuffer();
        sb.append("?").append("rnd").append("=").append(NetworkClient.random.nextInt(999)).append("&");
        
        if (sessionToken != null) {
            sb.append("t").append("=").append(sessionToken);
            sb.append("&");
        }
            
        Enumeration keys = reqParams.keys();
        String key, value;
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            value = TextUtil.urlEncode((String) reqParams.get(key));
            
            sb.append(key).append("=").append(value);
            
            sb.append("&");
        }
        return sb.toString();
    }
    
    /**
     * The frame is "id/len/1.0/query", plus "/image" when an image is given. len counts from the
     * version to the end, not the id or the len field itself. A 20-byte query with no image gives
     * len 3+1+20 = 24.
     */
    private static final byte[] frameMessage(String query, byte[] requestImage){
        String requestProtoVersion = "1.0"; // protocol version
        int contentLength; // length of wrapped message
        ByteArrayOutputStream bo; // output stream
        // The request id is 0 to 65534.
        String requestId = String.valueOf(NetworkClient.random.nextInt(65535)); // random request id
        
        // length of protocol-version, separator and query (plus separator and image)
        contentLength = requestProtoVersion.getBytes().length
                + 1 + query.getBytes().length;
        
        if (requestImage != null) {
            contentLength += 1 + requestImage.length;
        }
            
        // The initial capacity is only a size hint; the stream grows to fit the id and length
        // fields.
        bo = new ByteArrayOutputStream(contentLength);
            
        try {
            bo.write(requestId.getBytes());
            bo.write('/');
            bo.write(String.valueOf(contentLength).getBytes());
            bo.write('/');
	    bo.write(requestProtoVersion.getBytes());
            bo.write('/');
            bo.write(query.getBytes());
            // check for image we had to add
            if (requestImage != null) {
                bo.write('/');
                bo.write(requestImage);
            }
        } catch (IOException e) {
            // ignored
        }
                
        return bo.toByteArray();
    }
    
    /**
     * Data is written in 1024-byte chunks. The do-while makes one zero-length write for empty
     * data. Progress is in whole kilobytes: for 2500 bytes it shows 1 of 2 after the first chunk
     * and 2 of 2 at the end.
     */
    private static final void writeChunked(OutputStream out, byte[] data, ConnectionWatchdog watchdog, BusyIndicator progressBar) throws IOException {
        final int CHUNK_SIZE = 1024; // a chunk is n-bytes big
        int chunkLength = 0; // length of current chunk (to allow smaller final chunks)
        int bytesMoved = 0;

        // write in chunks
        do {
            chunkLength = data.length - bytesMoved > CHUNK_SIZE ? CHUNK_SIZE : data.length - bytesMoved;
            out.write(data, bytesMoved, chunkLength);
            bytesMoved += chunkLength;
            watchdog.touch();
            if (progressBar != null) progressBar.setProgress(bytesMoved >>> 10, data.length >>> 10, "kb");
        } while (bytesMoved != data.length);
    }
    
    /**
     * Reads exactly length bytes or throws if the stream ends sooner. A length of 0 returns an
     * empty array without reading.
     */
    private static final byte[] readChunked(InputStream in, int length, ConnectionWatchdog watchdog, BusyIndicator progressBar) throws IOException {
        int readBytes = 0; // length of single read
        int resultLength = length; // expected length
        int bytesMoved = 0, bytesLeft = 0;
        byte[] responseData = new byte[length]; // buffer for responses
        int offset = 0; // read buffer offset
        
        bytesLeft = responseData.length;
        while (bytesLeft > 0 && (readBytes = in.read(responseData, offset, bytesLeft)) != -1) {
            // check if bytes moved on this run and set new offset
            bytesMoved += readBytes;
            offset += readBytes;

            // calculate left bytes to call end of read operation
            bytesLeft -= readBytes;

            // touch watchdog to give it a chance to mark stream alive
            watchdog.touch();

            // update possible progressbar
            if (progressBar != null) progressBar.setProgress(bytesMoved >>> 10, resultLength >>> 10, "kb");
        }
        if (bytesLeft > 0) {
            // the reply ended early
            throw new IOException("reply ended after " + bytesMoved + " of " + length + " bytes");
        }
        
        return responseData;
    }

    /**
     * Stops at the delimiter (consumed, not returned), at end of stream, or after 12 chars. Once
     * 12 are collected, one more byte is still read and dropped. End of stream can give an empty
     * string.
     */
    private static final String readField(InputStream in, byte delim) throws IOException {
        final int MAX_FIELD_SIZE = 12; // maximum length of a header field
        int read = 0; // characters currently read
        int ch = 0; // last read char
        StringBuffer fieldBuffer = new StringBuffer();
        
        // bytes are taken as chars, without any decoding
        while ((ch = in.read()) != delim && ch != -1 && read < MAX_FIELD_SIZE) {
            read++;
            fieldBuffer.append((char) ch);
        }
        
        return fieldBuffer.toString();
    }
    
    /**
     * returns number of currently open http-connections
     */
    public static int getHttpOpenCount() {
        return NetworkClient.httpOpenCount;
    }
    
    public static int getSocketOpenCount() {
        return NetworkClient.socketOpenCount;
    }
    
    /**
     * returns the current connection-type.
     */
    public final byte getConnectionType() {
        return this.connectionType;
    }
    
    /**
     * sets the current connection-type
     */
    public final void setConnectionType(byte conType) {
        this.connectionType = conType;
    }

    /**
     * 0 is auto, 1 socket, 2 http, 3 https. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public static final String connectionTypeName(byte conType) {
        return connectionTypes[conType];
    }
    
    /**
     * returns total number of bytes transferred
     */
    public final int getBytesTransferred() {
        return this.bytesTransferred;
    }
    
    private void addBytesTransferred(int transfer) {
        this.bytesTransferred += transfer;
    }

}
