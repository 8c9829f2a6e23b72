/*
 * Downloads one URL with an HTTP GET on the thread that calls run and hands the body, as a String,
 * to an AdManager. When the server reports a Content-Length, the body is read into an exactly
 * sized buffer. Otherwise it is read byte by byte until the end of the stream. Every outcome ends
 * in exactly one onResponse call: the body on HTTP 200, and null on another status or on any
 * exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable {

    private String url;
    private AdManager callback;

    public HttpFetcher(String url,AdManager callback){
        this.url=url;
        this.callback=callback;
    }


    public final void run(){

        HttpConnection conn=null;
        InputStream in=null;

        try {

            conn=(HttpConnection)Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);

            // add Headers
            conn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0)");

            int responseCode=conn.getResponseCode();


            if (responseCode == HttpConnection.HTTP_OK) {

                in=conn.openDataInputStream();

                int ch=-1;

                byte[] data=null;

                // A positive length lets the reader fill a single array. A missing length is
                // reported as -1 and takes the growing-buffer path.
                int length=(int)conn.getLength();
                if(length>0){
                    int total=0;
                    byte[] result=new byte[length];
                    // A read of -1 is added to total and then stops the loop, so a stream that
                    // ends early leaves total below length. For example, with length 100, reads of
                    // 60 and then -1 leave total at 59 and the exception below is thrown.
                    for(int read=0;total!=length && read!=-1;){
                        total+=(read=in.read(result,total,length - total));
                    }
                    if(total!=length){
                        // the stream ended early
                        throw new EOFException();
                    }
                    data=result;

                }else{

                    // length unknown: read byte by byte until end of stream
                    ByteArrayOutputStream bos=new ByteArrayOutputStream();

                    while((ch=in.read())!=-1){
                        bos.write(ch);
                    }

                    data=bos.toByteArray();
                    bos.close();
                }

                // The bytes are decoded with the platform's default character encoding.
                callback.onResponse(new String(data),this);
            }else{

                callback.onResponse(null,this);

            }

        }catch (Throwable t){
            // Any failure, including the early-end exception above, reports null, so the callback
            // needs no separate error path.
            callback.onResponse(null,this);
        }finally{

            // Close errors are swallowed so the callback has already run and cleanup cannot
            // replace its result.
            try{
                if(in!=null)in.close();
                if(conn!=null){
                    conn.close();
                }
            } catch (Throwable ignored) {
            }

        }

    }
}
