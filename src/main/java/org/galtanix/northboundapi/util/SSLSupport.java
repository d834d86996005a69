/*
 * Builds javax.net.ssl SSLContext objects from key store files: each KeyStoreData loads one
 * identity or trust store when it is constructed, and GetSSLContext turns identity data into key
 * managers and trust data into trust managers before calling init. A key store type comes from an
 * explicit setting, then the file extension, then the platform default. Every context is
 * initialized with one shared SecureRandom that SecureRandomThread starts building in the
 * background when the class loads, so the first GetSSLContext call may block until seeding
 * finishes. Socket helpers report whether a socket is TLS and read its peer certificates.
 */
package org.galtanix.northboundapi.util;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLSupport {

    static final X509Certificate[] EmptyX509CertificateChain = new X509Certificate[0];
    static final NoOpX509TrustManager NoOpX509TrustInstance = new NoOpX509TrustManager();
    static final TrustManager[] NoOpX509TrustManagerList = { NoOpX509TrustInstance };
    /**
     * Created when the class loads, so SecureRandom seeding is already running in the background
     * before any context is requested.
     */
    static final SecureRandomThread FetchSecureRandomInstance = new SecureRandomThread();

    public static final String DefaultContextProtocol = "TLS";

    /**
     * Blocks until the background thread has finished, and returns null if SecureRandom
     * construction failed in that thread.
     */
    public static SecureRandom GetSecureRandom() {
        return (FetchSecureRandomInstance.getInstance());
    }

    public static boolean SocketIsSSL(Socket sock) {
        boolean ret_val = (sock instanceof SSLSocket);
        return (ret_val);
    }

    /**
     * Returns null for a plain socket, or when getSession or getPeerCertificates throws, for
     * example when the peer did not authenticate, so callers must handle null.
     */
    public static Certificate[] GetPeerCertificates(Socket sock) {
        Certificate[] ret_val = null;
        if (sock instanceof SSLSocket) {
            try {
                SSLSocket ssl_sock = (SSLSocket)sock;
                SSLSession session = ssl_sock.getSession();
                ret_val = session.getPeerCertificates();
            } catch(Throwable e) {
            }
        }

        return (ret_val);
    }

    /**
     * The trust data is built with no password, so load_keystore parses tm_path as a file of
     * certificates rather than as a key store; a null id_path leaves the identity store empty,
     * which gives no key managers.
     */
    public static SSLContext GetSSLContext(String protocol,String id_path,char[] id_pwd,String tm_path) throws GeneralSecurityException {
        KeyStoreData identity = new KeyStoreData(null,id_path,id_pwd,null,false);
        KeyStoreData trust = new KeyStoreData(null,tm_path,null,null,true);

        return (GetSSLContext(protocol,identity,trust));
    }

    public static SSLContext GetSSLContext(String protocol,KeyStoreData identity) throws GeneralSecurityException {
        // A null trust manager list makes SSLContext.init fall back to its default trust managers.
        return (GetSSLContext(protocol,identity,(TrustManager[])null));
    }

    public static SSLContext GetSSLContext(String protocol,KeyStoreData identity,KeyStoreData trust) throws GeneralSecurityException {
        TrustManager[] tm_list = null;
        // A null trust argument takes the same default path; identity data passed here yields null
        // from getTrustManagers, because is_trust_data is false.
        if (trust != null) {
            tm_list = trust.getTrustManagers();
        }

        return (GetSSLContext(protocol,identity,tm_list));
    }

    public static SSLContext GetSSLContext(String protocol) throws NoSuchAlgorithmException {
        SSLContext ret_val;
        // A null protocol selects DefaultContextProtocol, "TLS".
        if (protocol != null) {
            ret_val = SSLContext.getInstance(protocol);
        } else {
            ret_val = SSLContext.getInstance(DefaultContextProtocol);
        }

        return (ret_val);
    }

    /**
     * Either manager list may be null, and SSLContext.init then uses its defaults for that side;
     * this throws if the protocol is unknown or if the identity store cannot be opened with its
     * password.
     */
    public static SSLContext GetSSLContext(String protocol,KeyStoreData identity,TrustManager[] tm_list) throws GeneralSecurityException {
        SecureRandom random = GetSecureRandom();

        SSLContext ret_val = GetSSLContext(protocol);

        KeyManager[] km_list = null;
        if (identity != null) {
            km_list = identity.getKeyManagers();
        }

        ret_val.init(km_list,tm_list,random);
        return (ret_val);
    }

    /**
     * An explicit type always wins; otherwise the file extension decides, and the platform default
     * is used only when neither gives a type.
     */
    public static String GetKeystoreType(String configured,String path) {
        String ret_val = configured;
        if (ret_val == null) {
            if (path != null) {
                ret_val = GetKeystoreTypeFromPath(path);
            }
            if (ret_val == null) {
                ret_val = KeyStore.getDefaultType();
            }
        }

        return (ret_val);
    }

    /**
     * If the extension comes back as "P12", lowercasing gives "p12", which maps to "pkcs12";
     * "cert" maps to the default type, and any other extension, such as "JKS", is returned
     * lowercased as "jks" and used directly as the type name.
     */
    public static String GetKeystoreTypeFromPath(String path) {
        String extension = Utilities.GetFileExtension(path);
        if (extension != null) {
            extension = extension.toLowerCase();
            if (extension.equals("p12")) {
                extension = "pkcs12";
            } else {
                if (extension.equals("cert")) {
                    extension = KeyStore.getDefaultType();
                }
            }
        }

        return (extension);
    }

    /**
     * Holds one key store that the constructor loads eagerly; is_trust_data decides whether it
     * yields trust managers or key managers, never both. A failed load throws nothing here and
     * only leaves store null, which valid reports.
     */
    public static class KeyStoreData {
        final String algorithm;
        final boolean is_trust_data;
        final String path;
        final char[] pwd;

        String store_type;
        KeyStore store;

        public KeyStoreData(String algorithm,File fpath,char[] pwd,String store_type,boolean is_trust_data) {
            this.algorithm = algorithm;
            this.is_trust_data = is_trust_data;
            this.path = (fpath != null) ? fpath.getPath() : null;
            // The password array is kept by reference, so erase_pwd also overwrites the caller's
            // array.
            this.pwd = pwd;

            // The type must be resolved before load_keystore runs, because getKeyStore reads
            // store_type.
            this.store_type = GetKeystoreType(store_type,this.path);

            load_keystore();
        }

        public KeyStoreData(String algorithm,String path,char[] pwd,String store_type,boolean is_trust_data) {
            this.algorithm = algorithm;
            this.is_trust_data = is_trust_data;
            this.path = path;
            this.pwd = pwd;

            this.store_type = GetKeystoreType(store_type,this.path);

            load_keystore();
        }

        /**
         * Overwrites the password in place with several fill passes and ends with zeros;
         * getKeyManagers hands pwd to KeyManagerFactory.init, so call this only after the key
         * managers have been built.
         */
        public void erase_pwd() {
            if (pwd != null) {
                int i;

                for (i = 0; i < pwd.length; ++i) {
                    pwd[i] = 0x0000;
                }
                for (i = 0; i < pwd.length; ++i) {
                    pwd[i] = (char)0xffff;
                }
                for (i = 0; i < pwd.length; ++i) {
                    pwd[i] = (char)0x5555;
                }
                for (i = 0; i < pwd.length; ++i) {
                    pwd[i] = 0x0000;
                }
                for (i = 0; i < pwd.length; ++i) {
                    pwd[i] = (char)0xaaaa;
                }
                for (i = 0; i < pwd.length; ++i) {
                    pwd[i] = (char)0xffff;
                }
                for (i = 0; i < pwd.length; ++i) {
                    pwd[i] = 0x0000;
                }
            }
        }

        public boolean valid() {
            boolean ret_val = (store != null);
            return (ret_val);
        }

        public String getKeyManagerAlgorithm() {
            String ret_val;
            // The single algorithm field serves both key and trust managers; only one of them is
            // ever used, as chosen by is_trust_data.
            if (algorithm != null) {
                ret_val = algorithm;
            } else {
                ret_val = KeyManagerFactory.getDefaultAlgorithm();
            }

            return (ret_val);
        }

        public KeyManager[] getKeyManagers() throws GeneralSecurityException {
            KeyManager[] ret_val = null;
            if (valid()) {
                if (!is_trust_data) {
                    String km_alg = getKeyManagerAlgorithm();
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(km_alg);
                    // The same password unlocks both the store and its private keys.
                    kmf.init(store,pwd);
                    ret_val = kmf.getKeyManagers();
                }
            }

            return (ret_val);
        }

        public String getTrustManagerAlgorithm() {
            String ret_val;
            if (algorithm != null) {
                ret_val = algorithm;
            } else {
                ret_val = TrustManagerFactory.getDefaultAlgorithm();
            }

            return (ret_val);
        }

        public TrustManager[] getTrustManagers() throws GeneralSecurityException {
            TrustManager[] ret_val = null;
            if (valid()) {
                if (is_trust_data) {
                    String tm_alg = getTrustManagerAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tm_alg);
                    tmf.init(store);
                    ret_val = tmf.getTrustManagers();
                }
            }
            else if (is_trust_data && (path != null)) {
                throw new KeyStoreException("No trusted certificates loaded from " + path);
            }

            return (ret_val);
        }

        @Override
        public String toString() {
            String ret_val;
            ret_val = Utilities.PathInfo(path);

            if (pwd != null) {
                ret_val += ",hasPwd";
            } else {
                ret_val += ",noPwd";
            }

            if (is_trust_data) {
                ret_val += ",trust";
            } else {
                ret_val += ",identity";
            }

            if (algorithm != null) {
                ret_val += ",algorithm=" + algorithm;
            }

            if (store_type != null) {
                ret_val += ",store_type=" + store_type;
            }

            if (store != null) {
                ret_val += ",hasStore";
            }

            return (ret_val);
        }

        /**
         * With a password, the stream is read as a key store of store_type, even for trust data.
         * Without a password, trust data is parsed as certificates into an empty store, and
         * identity data is rejected. When PathToInputStream returns null, store stays null.
         */
        protected void load_keystore() {
            InputStream input_stream = null;
            try {
                input_stream = Utilities.PathToInputStream(path);
                if (input_stream != null) {
                    store = getKeyStore();
                    if (pwd != null) {
                        store.load(input_stream,pwd);
                    } else {
                        if (is_trust_data) {
                            // Loading with nulls creates an empty store; setCertificateEntry
                            // cannot be called until the store has been loaded.
                            store.load(null,null);
                            String alias_base = Utilities.GetBaseName(path);
                            int count = getTrustedCertificates(input_stream,store,alias_base);
                            // If the file holds no certificates, the data becomes invalid, so
                            // getTrustManagers throws for this path.
                            if (count < 1) {
                                store = null;
                            }
                        } else {
                            // identity data must have a pwd
                            store = null;
                        }
                    }
                }
            } catch(Throwable t) {
                // Any failure, including a null KeyStore from getKeyStore, leaves store null so
                // that valid returns false.
                error("load KeyStore for " + path + " failed: " + t,t);
                store = null;
            }

            // The stream is closed on both the success and the failure path, and close errors are
            // only reported.
            if (input_stream != null) {
                try {
                    input_stream.close();
                } catch(Throwable t) {
                    error("close input stream for " + path + " failed: " + t,t);
                }
            }
        }

        /**
         * If store_type is not a known type, this retries once with the platform default and
         * records that type in store_type; if the type already was the default, it returns null.
         */
        protected KeyStore getKeyStore() {
            KeyStore ret_val = null;

            try {
                ret_val = KeyStore.getInstance(store_type);
            } catch(Throwable t) {
                error("KeyStore type \"" + store_type + "\" invalid: " + t,t);
            }

            if (ret_val == null) {
                try {
                    String def_store_type = KeyStore.getDefaultType();
                    if (Utilities.NotEqual(def_store_type,store_type)) {
                        store_type = def_store_type;
                        ret_val = KeyStore.getInstance(store_type);
                    }
                } catch(Throwable t) {
                    error("Get KeyStore for default type (\"" + store_type + "\") failed: " + t,t);
                }
            }

            return (ret_val);
        }

        protected int getTrustedCertificates(InputStream stream,KeyStore ks,String alias_base) {
            int ret_val = 0;
            if (stream != null) {
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    Collection<? extends Certificate> cert_list = cf.generateCertificates(stream);
                    for (Certificate cert: cert_list) {
                        String alias = alias_base;
                        // Aliases are numbered after the first; with alias_base "ca" and three
                        // certificates they become "ca", "ca_1" and "ca_2".
                        if (ret_val > 0) {
                            alias += "_" + ret_val;
                        }
                        // An entry already under that alias is replaced rather than duplicated.
                        if (ks.containsAlias(alias)) {
                            ks.deleteEntry(alias);
                            info("Replacing alias " + alias);
                        }
                        info("Adding trust alias " + alias);
                        ks.setCertificateEntry(alias,cert);
                        ++ret_val;
                    }
                } catch(Throwable t) {
                    // A parse failure keeps the certificates already added, and their count is
                    // still returned.
                    error("Unable to load trusted certificates: " + t,t);
                }
            }

            return (ret_val);
        }

        /**
         * Empty hooks; a subclass can override info and error to receive these messages.
         */
        protected void info(String message) {
        }

        protected void error(String message,Throwable exception) {
        }
    }

    /**
     * Its checks only call the empty info hook and never throw, and it reports no accepted
     * issuers; NoOpX509TrustManagerList wraps the shared instance in the array form that
     * SSLContext.init takes.
     */
    static class NoOpX509TrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain,String authType) {
            info("NoOp checkClientTrusted, chain: " + Utilities.ToString(chain) + " authType=" + authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,String authType) {
            info("NoOp checkServerTrusted, chain: " + Utilities.ToString(chain) + " authType=" + authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            info("getAcceptedIssuers: returning empty list.");
            return (EmptyX509CertificateChain);
        }

        protected void info(String message) {
        }
    }

    public static class SecureRandomThread extends IOThread {
        private SecureRandom instance = null;
        private final Object instance_lock = new Object();

        public SecureRandomThread() {
            start();
        }

        public void run() {
            try {
                synchronized(instance_lock) {
                    instance = new SecureRandom();
                    // Drawing one value forces seeding on this background thread, so callers of
                    // getInstance do not pay for it.
                    instance.nextInt(); // force generation of seed
                }
            } finally {
                // Runs even if SecureRandom construction throws, so getInstance stops waiting and
                // returns null instead of blocking.
                terminate();
            }
        }

        public SecureRandom getInstance() {
            // The bounded wait repeats until the thread reports termination.
            while (!isTerminated()) {
                waitForTermination(TerminationWaitMaximum);
            }

            SecureRandom ret_val;
            // Reading under the same lock as the writer makes the instance built on the background
            // thread visible here.
            synchronized(instance_lock) {
                ret_val = instance;
            }
            return (ret_val);
        }
    }
}
