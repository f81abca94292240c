/*
 * Replaces the v1 signature check of the hidden ApkSignatureVerifier with the JDK's verifying
 * JarFile. It reads the manifest entry through, takes its first signer certificate and returns it
 * as JAR-scheme signing details, or a no-certificates parse error.
 */
package com.calroza.booksapp;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningDetails;
import android.content.pm.parsing.result.ParseInput;
import android.content.pm.parsing.result.ParseResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Robolectric lacks the native JAR reader that checks an APK's v1 signature: the JDK's JarFile
 * verifies it and gives the signer's certificate.
 */
@Implements(className = "android.util.apk.ApkSignatureVerifier", isInAndroidSdk = false)
public class ShadowApkSignatureVerifier {

    @Implementation
    protected static ParseResult<?> verifyV1Signature(ParseInput input, String apkPath, boolean verifyFull) {
        // The second argument turns on the verification that the certificate lookup below relies
        // on.
        try (JarFile jar = new JarFile(apkPath, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                // the entry's signature is checked while it is read
                while (in.read(new byte[4096]) != -1) {
                }
            }
            // Certificates are known only once the entry has been read to its end, and null means
            // the entry is unsigned.
            Certificate[] certificates = entry.getCertificates();
            if (certificates == null) {
                return input.error(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES, "no certificates: " + apkPath);
            }
            // Only the first certificate is kept, as the single signature.
            SigningDetails details = new SigningDetails(new Signature[]{new Signature(certificates[0].getEncoded())},
                    SigningDetails.SignatureSchemeVersion.JAR);
            // The nested result class is built by reflection, with its digest map passed as null.
            return input.success(ReflectionHelpers.callConstructor(Class.forName("android.util.apk.ApkSignatureVerifier$SigningDetailsWithDigests"),
                    ClassParameter.from(SigningDetails.class, details), ClassParameter.from(Map.class, null)));
        } catch (Exception e) {
            // Any failure, such as an unreadable file or a missing manifest entry, becomes the
            // same error and keeps its cause.
            return input.error(PackageManager.INSTALL_PARSE_FAILED_NO_CERTIFICATES, "failed to collect certificates: " + apkPath, e);
        }
    }
}
