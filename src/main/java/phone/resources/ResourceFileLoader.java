/*
 * Gives libphonenumber's MetadataLoader a stream for a metadata path, looked up as a resource
 * through this class. If the file is absent, a warning is logged and null is returned, so the
 * caller must handle that.
 */
package phone.resources;

import com.google.i18n.phonenumbers.MetadataLoader;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ResourceFileLoader implements MetadataLoader {

    public static final Logger logger = Logger.getLogger(
            ResourceFileLoader.class.getName());

    @Override
    public final InputStream loadMetadata(String filePath) {
        InputStream inputStream = ResourceFileLoader.class.getResourceAsStream(filePath);
        if (null == inputStream) {
            logger.log(Level.WARNING, String.format("File %s not found", filePath));
        }
        return inputStream;
    }

}
