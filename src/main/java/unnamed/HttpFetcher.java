package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpFetcher implements Runnable {

    private String url;
    private AdManager callback;

    public HttpFetcher(String url_,AdManager callback_){
        url=url_;
        callback=callback_;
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

                in=((InputConnection)conn).openDataInputStream();

                int chunkSize=-1;

                byte[] data=null;

                int _length=(int)((ContentConnection)conn).getLength();
                if(_length>0){
                    int total=0;
                    byte[] result=new byte[_length];
                    for(int read=0;total!=_length && read!=-1;){
                        total+=(read=in.read(result,total,_length - total));
                    }
                    if(total!=_length){
                        // the stream ended early
                        throw new EOFException();
                    }
                    data=result;

                }else{

                    // length unknown: read byte by byte until end of stream
                    ByteArrayOutputStream bos=new ByteArrayOutputStream();

                    while((chunkSize=in.read())!=-1){
                        bos.write(chunkSize);
                    }

                    data=bos.toByteArray();
                    bos.close();
                }

                callback.onResponse(new String(data),this);
            }else{

                callback.onResponse(null,this);

            }

        }catch (Throwable T){
            callback.onResponse(null,this);
        }finally{

            try{
                if(in!=null)in.close();
                if(conn!=null){
                    conn.close();
                }
            } catch (Throwable _T) {
            }

        }

    }
}
