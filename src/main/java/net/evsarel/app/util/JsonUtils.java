/*
 * Deserializes JSON from a stream or byte array into a given bean class, using a shared Jackson
 * ObjectMapper that ignores unknown fields. Both toBean methods return null instead of throwing
 * when the body is null or reading or parsing raises an IOException.
 */
package net.evsarel.app.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtils {
    /**
     * Extra JSON properties are skipped instead of failing, so server fields the bean lacks are
     * tolerated.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper().configure(
            DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T toBean(Class<T> clazz, InputStream body) {
        T t = null;
        try {
            t=parse(body, clazz, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Reads the whole stream into a string with the platform default charset, then maps it. type
     * takes precedence over value, and if both are null the result is null.
     */
    private static <T> T parse(InputStream is, Class<T> type, T value)
            throws IOException {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(is);
            String response = IOUtils.toString(reader);
             if (type != null)
                return MAPPER.readValue(response, type);
            else if (value != null)
                return MAPPER.readerForUpdating(value).readValue(response);
            else
                return null;
        }catch(SSLHandshakeException e){

            // An SSL handshake failure is rethrown as a new exception with a fixed message in
            // place of the original one.
            throw new SSLHandshakeException(
                    "You can disable certificate checking by setting ignoreCertificateErrors on GitlabHTTPRequestor");
        } finally {
             IOUtils.closeQuietly(reader);
        }
    }

    public static <T> T toBean(Class<T> clazz,byte[] bytes){
        // A null array returns null directly, since ByteArrayInputStream rejects null.
        if(bytes == null)return null;
        return JsonUtils.toBean(clazz, new ByteArrayInputStream(bytes));
    }
}
