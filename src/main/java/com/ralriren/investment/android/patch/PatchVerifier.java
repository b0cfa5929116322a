/*
 * Checks patch archives against the app's own signing key, and fingerprints files. initPublicKey
 * must run first: it stores the public key of the installed package's first signing certificate in
 * sPublicKey, which check then uses for each certificate found in a jar. verifyJar walks the
 * archive and forces each code entry to be read so its signers become known. It then requires
 * every such entry to carry a certificate that verifies against that key. getMd5ByFile stands
 * apart and gives a 32-digit lowercase hex MD5, or null on failure.
 */
package com.ralriren.investment.android.patch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class PatchVerifier {
    private static final String TAG = PatchVerifier.class.getSimpleName();

    /**
     * True below API 21 (Lollipop); other classes read it to decide whether to reference Hack.
     */
    public static final boolean PREVENT_VERIFY = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    /**
     * Set by initPublicKey; it stays null if that call failed or never happened.
     */
    static PublicKey sPublicKey;

    private PatchVerifier() {
    }

    static void initPublicKey(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            // 64 is PackageManager.GET_SIGNATURES, which is needed for p.signatures to be filled;
            // only the first signature is used.
            PackageInfo p = manager.getPackageInfo(packageName, 64);
            CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bais = new ByteArrayInputStream(p.signatures[0].toByteArray());
            X509Certificate cert = (X509Certificate) certificatefactory.generateCertificate(bais);
            sPublicKey = cert.getPublicKey();
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            PatchLog.e(TAG, "init", e);
        }
    }

    static boolean verifyJar(File file) {
        JarFile cacheJarFile = null;
        boolean result = true;
        try {
            cacheJarFile = new JarFile(file);
            Enumeration<JarEntry> entries = cacheJarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry je = entries.nextElement();
                String jeName = je.getName();
                // Directories and META-INF entries (the signature files themselves) are skipped,
                // and only .dex and .class entries are checked, so an archive with neither yields
                // true.
                if (je.isDirectory()
                        || jeName.startsWith("META-INF/")) {
                } else if (jeName.endsWith(".dex") || jeName.endsWith(".class")) {
                    // JarFile checks an entry and fills in getCertificates() only after the entry
                    // has been read to its end; before that the certificates are null.
                    loadDigests(cacheJarFile, je);
                    Certificate[] certs = je.getCertificates();
                    if (certs == null) {
                        // An unsigned code entry fails at once, and the finally block still closes
                        // the jar.
                        return false;
                    } else if (!result || !check(file, certs)) {
                        result = false;
                    }
                }
            }
            PatchLog.d(TAG, "result: " + result);
        } catch (IOException e) {
            result = false;
            PatchLog.e(TAG, file.getAbsolutePath(), e);
        } finally {
            if (cacheJarFile != null) {
                try {
                    cacheJarFile.close();
                } catch (IOException e) {
                    PatchLog.e(TAG, file.getAbsolutePath(), e);
                }
            }
        }
        return result;
    }

    /**
     * Drains the entry in 8 KB chunks and discards the bytes; only the side effect of a full read
     * matters.
     */
    private static void loadDigests(JarFile jar, JarEntry je) throws IOException {
        InputStream is = null;
        try {
            is = jar.getInputStream(je);
            byte[] buffer = new byte[8192];
            while (is.read(buffer) > 0) {
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Tries the certificates from last to first and returns true on the first one whose signature
     * verifies with sPublicKey. Each one that fails is logged before the next is tried, and an
     * empty array gives false.
     */
    private static boolean check(File file, Certificate[] certs) {
        if (certs.length > 0) {
            for (int i = certs.length - 1; i >= 0; i--) {
                try {
                    certs[i].verify(sPublicKey);
                    return true;
                } catch (Exception e) {
                    PatchLog.e(TAG, file.getAbsolutePath(), e);
                }
            }
        }
        return false;
    }

    static String getMd5ByFile(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);
            // BigInteger drops leading zeros, so a digest starting with byte 0x0A prints only 31
            // digits; padding on the left with spaces and turning those spaces into zeros restores
            // 32.
            if (value.length() < 32) {
                value = String.format("%32s", value).replace(' ', '0');
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            PatchLog.e(TAG, "file: " + file, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "in close failed", e);
                }
            }
        }
        return value;
    }

}
