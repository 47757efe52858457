package app.auth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Writes one file into a new zip at destZip, under its own file name. On failure the partial
     * zip is deleted, so no file at destZip means zipping failed.
     */
    public void zipFile(String src, String destZip) {
        File source = new File(src);
        try (InputStream in = new FileInputStream(source);
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destZip))) {
            zip.putNextEntry(new ZipEntry(source.getName()));
            byte[] buffer = new byte[8192];
            for (int r; (r = in.read(buffer)) != -1; )
                zip.write(buffer, 0, r);
            zip.closeEntry();
        } catch (Exception e) {
            e.printStackTrace();
            new File(destZip).delete();
        }
    }
}
