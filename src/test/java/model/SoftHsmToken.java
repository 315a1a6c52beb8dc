/*
 * Builds the test token with command-line tools and gives the tests its slot name. slotName runs
 * create at most once per JVM and caches the result. create rewrites the SoftHSM2 configuration
 * and token directory, so it must run before CPkcs11 first loads the module. Every command must
 * exit with status zero, or setup fails with that command line in the message.
 */
package model;

import controller.CPkcs11;

import java.nio.file.Files;
import java.nio.file.Path;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * Makes, once a run and before the module is first loaded, a SoftHSM2 token under target/softhsm
 * holding a certificate, an EC key pair, a data object and an AES key.
 */
public class SoftHsmToken
{
    /**
     * The user PIN, used when creating the objects and by the login tests.
     */
    public static final String PIN = "1234";
    /**
     * Written into the token's data object, and compared when MTokenTest reads that value back.
     */
    public static final byte[] DATA = "hello".getBytes();
    /**
     * Absolute because it is written into the SoftHSM2 configuration file.
     */
    public static final Path DIRECTORY = Path.of("target", "softhsm").toAbsolutePath();

    /**
     * The name of the slot that holds the token, as the card readers name it.
     */
    public static synchronized String slotName() throws Exception
    {
        // Synchronized, so test classes that call it share one creation.
        if (null == slotName)
        {
            create();
            // The module is loaded only here, after create has written the configuration it reads.
            PKCS11 pkcs11 = CPkcs11.getWrapper();
            // Takes the slot whose token is initialised; with several, the last one found wins.
            for (long slotID : pkcs11.C_GetSlotList(true))
                if (0 != (pkcs11.C_GetTokenInfo(slotID).flags & PKCS11Constants.CKF_TOKEN_INITIALIZED))
                    slotName = new String(pkcs11.C_GetSlotInfo(slotID).slotDescription).trim();
        }
        return slotName;
    }

    private static void create() throws Exception
    {
        // Clears the token directory of any earlier run.
        run("rm", "-rf", DIRECTORY.toString());
        Files.createDirectories(DIRECTORY.resolve("tokens"));
        // Overwrites the file named by SOFTHSM2_CONF so SoftHSM2 keeps its tokens here; the
        // variable must be set.
        Files.writeString(Path.of(System.getenv("SOFTHSM2_CONF")), "directories.tokendir = " + DIRECTORY.resolve("tokens") + "\n");
        Files.write(DIRECTORY.resolve("data"), DATA);
        // The keytool of the running JDK, not one found on PATH.
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        String keystore = DIRECTORY.resolve("certificate.p12").toString();

        // Initialises the first free slot with the label test, which pkcs11Tool later selects by
        // label.
        run("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin", PIN, "--so-pin", "12345678");
        // The certificate written below gets the same label and id as this key pair.
        pkcs11Tool("--keypairgen", "--key-type", "EC:prime256v1", "--label", "signing", "--id", "01");
        // keytool is used only to obtain a DER certificate; its key pair stays in the keystore
        // file.
        run(keytool, "-genkeypair", "-keyalg", "EC", "-dname", "CN=test", "-alias", "test", "-storepass", "changeit", "-keystore", keystore);
        run(keytool, "-exportcert", "-alias", "test", "-storepass", "changeit", "-keystore", keystore, "-file", DIRECTORY.resolve("certificate.der").toString());
        pkcs11Tool("--write-object", DIRECTORY.resolve("certificate.der").toString(), "--type", "cert", "--label", "signing", "--id", "01");
        pkcs11Tool("--write-object", DIRECTORY.resolve("data").toString(), "--type", "data", "--label", "note");
        // A 16-byte AES key, which gives the secret key object.
        pkcs11Tool("--keygen", "--key-type", "AES:16", "--label", "secret");
    }

    private static void pkcs11Tool(String... arguments) throws Exception
    {
        // Every call selects the module named by pkcs11.library and the token labelled test, and
        // logs in with the user PIN.
        String[] command = { "pkcs11-tool", "--module", System.getProperty("pkcs11.library"), "--token-label", "test", "--login", "--pin", PIN };
        String[] all = new String[command.length + arguments.length];
        System.arraycopy(command, 0, all, 0, command.length);
        System.arraycopy(arguments, 0, all, command.length, arguments.length);
        run(all);
    }

    private static void run(String... command) throws Exception
    {
        // Standard output is discarded, while errors go to the test's own output.
        Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        if (0 != process.waitFor())
            throw new IllegalStateException(String.join(" ", command) + " failed");
    }

    private static String slotName = null;
}
