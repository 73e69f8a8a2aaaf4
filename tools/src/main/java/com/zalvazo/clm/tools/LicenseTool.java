/*
 * Runs one of five license commands named by the first argument: create, verify, test, dump or
 * generate. The remaining arguments are parsed as single-letter string options, and the command
 * then opens the named files as streams and hands them, along with the product and feature names,
 * to LicenseFactory, LicenseUtility or KeyManager. showUsage prints help and ends the process with
 * status 1, so every failed argument check stops there. An exception from the chosen action also
 * ends the process with status 1, after printing its stack trace.
 */
package com.zalvazo.clm.tools;

import com.zalvazo.clm.KeyManager;
import com.zalvazo.clm.LicenseFactory;
import com.zalvazo.clm.LicenseUtility;
import com.zalvazo.utils.CmdLineParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyPair;

/** LicenseTool is a command-line utility for CLM.  It can be used to perform the following kinds of
 *  actions:
 *  	dump: dump out a license file in human-readable form.
 *      test: test-acquire a license.
 *      create: create a new license file.
 *      verify: verify an existing license file.
 *      generate: generate a new keypair.
 */

public class LicenseTool {
    
    /**
     * These names are matched case-sensitively against args[0] in main and are also printed in the
     * usage text, so renaming one changes both the accepted word and the help.
     */
    private static final String CREATE_COMMAND = "create";
    private static final String VERIFY_COMMAND = "verify";
    private static final String TEST_COMMAND = "test";
    private static final String DUMP_COMMAND = "dump";
    private static final String GENERATE_COMMAND = "generate";

    /**
     * This method never returns, because it ends with System.exit(1). Callers rely on that: code
     * after a showUsage() call never runs with a missing required option.
     */
    private static void showUsage() {
        System.out.println("usage: LicenseTool command options");
        System.out.println();

        System.out.println("commands and options:");
        System.out.println();
        
        System.out.println(GENERATE_COMMAND + " (generate new keypair)");
        System.out.println("  -n keyFilePrefix  keyfile filename prefix; new keys will be written");
        System.out.println("                    to <keyfile>.public and <keyfile>.private");
        System.out.println();

        System.out.println(CREATE_COMMAND + " (create new license file)");
        System.out.println("  -i ldfFile        License Definition File filename");
        System.out.println("  -o licenseFile    name of output license file to create");
        System.out.println("  -k privateKeyFile existing private key to sign license file with");
        System.out.println("  -n keyFilePrefix  keyfile filename prefix; new keys will be written");
        System.out.println("                    to <keyfile>.public and <keyfile>.private");
        System.out.println("Either -k or -n must be specified.");
        System.out.println();
        
        System.out.println(VERIFY_COMMAND + " (verify existing license file)");
        System.out.println("  -i licenseFile    name of license file to verify");
        System.out.println("  -k publicKeyFile  existing public key file to verify against");
        System.out.println("  -l clmLicense     location of your CLM license file");
        System.out.println();
        
        System.out.println(TEST_COMMAND + " (test license acquisition)");
        System.out.println("  -p product        name of product to acquire");
        System.out.println("  -f feature        name of feature to acquire");
        System.out.println("  -k publicKeyFile  existing public key file to acquire license with");
        System.out.println("  -r licenseDir     (optional) name of directory to load license");
        System.out.println("                    files from");
        System.out.println("  -i nameOrExt      name of license file to test, or license file");
        System.out.println("                    extension if -r is present");
        System.out.println("  -l clmLicense     location of your CLM license file");
        System.out.println();
        
        System.out.println(DUMP_COMMAND + " (dump license specifications)");
        System.out.println("  -i licenseFile    name of license file to dump");
        
        System.exit(1);        
    }
    
    public static void main(String[] args) {
        CmdLineParser parser = new CmdLineParser();
        // The length test comes first, so args[0] is read only when it exists. Because showUsage
        // exits, at least one argument is guaranteed below, and the array sized at args.length - 1
        // cannot have a negative length.
        if (args.length == 0 ||
            (!args[0].equals(CREATE_COMMAND) && !args[0].equals(VERIFY_COMMAND)
             && !args[0].equals(TEST_COMMAND) && !args[0].equals(DUMP_COMMAND)
             && !args[0].equals(GENERATE_COMMAND))) {
            showUsage();
        }

        // Every option is registered whatever the command is, so the parser accepts all of them.
        // Each command checks only the options it requires and ignores the rest.
        CmdLineParser.Option outputOption = parser.addStringOption('o', "outputFile");
        CmdLineParser.Option inputOption = parser.addStringOption('i', "inputFile");
        CmdLineParser.Option newKeyfilesOption = parser.addStringOption('n', "newKeyfiles");
        CmdLineParser.Option keyfileOption = parser.addStringOption('k', "keyfile");
        CmdLineParser.Option productOption = parser.addStringOption('p', "product");
        CmdLineParser.Option featureOption = parser.addStringOption('f', "feature");
        CmdLineParser.Option directoryOption = parser.addStringOption('r', "directory");
        CmdLineParser.Option clmLicenseOption = parser.addStringOption('l', "clmLicense");
        
        try {
            // The command word is dropped before parsing. For example, ["verify", "-i", "a.lic"]
            // becomes ["-i", "a.lic"].
            String[] commandArgs = new String[args.length - 1];
            System.arraycopy(args, 1, commandArgs, 0, commandArgs.length);
            parser.parse(commandArgs);
        }
        catch (CmdLineParser.OptionException e) {
            showUsage();
        }
        
        // The checks below treat a null value as an option that was not given.
        String outputFile = (String) parser.getOptionValue(outputOption);
        String inputFile = (String) parser.getOptionValue(inputOption);
        String newKeyfiles = (String) parser.getOptionValue(newKeyfilesOption);
        String keyfile = (String) parser.getOptionValue(keyfileOption);
        String product = (String) parser.getOptionValue(productOption);
        String feature = (String) parser.getOptionValue(featureOption);
        String directory = (String) parser.getOptionValue(directoryOption);
        String clmLicense = (String) parser.getOptionValue(clmLicenseOption);
        String command = args[0];

        try {
            if (command.equals(CREATE_COMMAND)) {
                // exactly one of -n and -k must be given
                if ((newKeyfiles == null || keyfile != null) &&
                    (newKeyfiles != null || keyfile == null) ||
                    inputFile == null || outputFile == null) {
                    // Worked cases: with both -n and -k, the first group is (false || true) &&
                    // (true || false), which is true. With neither, it is (true || false) &&
                    // (false || true), which is also true. With only -n, it is (false || false),
                    // which is false, so only the -i and -o tests remain.
                    showUsage();
                }
                // Given -n, a fresh key pair is written to <prefix>.private and <prefix>.public
                // next to the new license. Otherwise the existing private key named by -k is read
                // to sign it.
                if (newKeyfiles != null) {
                    LicenseFactory.generateLicense(new FileInputStream(inputFile),
                                                   new FileOutputStream(outputFile),
                                                   new FileOutputStream(newKeyfiles + ".private"),
                                                   new FileOutputStream(newKeyfiles + ".public"));
                } else {
                    LicenseFactory.generateLicense(new FileInputStream(inputFile),
                                                   new FileInputStream(keyfile),
                                                   new FileOutputStream(outputFile));
                }
                System.out.println("Created license file " + outputFile);
            } else if (command.equals(VERIFY_COMMAND)) {
                if (inputFile == null || keyfile == null || clmLicense == null) {
                    showUsage();
                }
                // Verification needs three inputs: the CLM license, the license being checked and
                // the public key. The success message prints only if this call returns without
                // throwing.
                LicenseUtility.verifyLicense(new FileInputStream(clmLicense), new FileInputStream(inputFile), new FileInputStream(keyfile));
                System.out.println("License file " + inputFile + " verified ok.");
            } else if (command.equals(TEST_COMMAND)) {
                if (inputFile == null || keyfile == null || product == null || feature == null || clmLicense == null) {
                    showUsage();
                }
                // Without -r, the -i value is opened as a single license file. With -r, it is
                // passed as a plain string together with the directory, which the usage text
                // describes as a file extension.
                if (directory == null) {
                    LicenseUtility.acquireLicense(new FileInputStream(clmLicense), new FileInputStream(inputFile),
                                                  new FileInputStream(keyfile), product, feature);
                } else {
                    LicenseUtility.acquireLicense(new FileInputStream(clmLicense), new File(directory), inputFile,
                                                  new FileInputStream(keyfile), product, feature);
                }
                System.out.println("License for " + product + "/" + feature + " successfully acquired from " + inputFile);
            } else if (command.equals(DUMP_COMMAND)) {
                // Dump reads only the -i value. The other options are ignored for this command.
                LicenseUtility.dumpLicense(new FileInputStream(inputFile));
            } else if (command.equals(GENERATE_COMMAND)) {
                if (newKeyfiles == null) {
                    showUsage();
                }
                // The private key is written before the public key, each to a file named from the
                // -n prefix. If the first write throws, the public key file is never created.
                KeyPair keyPair = KeyManager.generateKeyPair();
                KeyManager.saveKey(keyPair.getPrivate(),
                                   new FileOutputStream(newKeyfiles + ".private"));
                KeyManager.saveKey(keyPair.getPublic(),
                                   new FileOutputStream(newKeyfiles + ".public"));
                System.out.println("Saved new keys to " + newKeyfiles + ".private and " + newKeyfiles + ".public");
            } else {
                showUsage();
            }
        } catch (Exception e) {
            // Any failure lands here, including a file that cannot be opened while the streams
            // above are being built. It exits with status 1, the same status as a usage error.
            e.printStackTrace();
            System.exit(1);
        }
    }
}
