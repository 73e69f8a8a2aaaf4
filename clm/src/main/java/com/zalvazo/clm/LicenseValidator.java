package com.zalvazo.clm;

import java.io.IOException;
import java.security.DigestException;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Checks a license archive's digest, and its signature when a key is given, on construction, and
 * only then parses the XML into a License that validate checks against a product and feature.
 */
class LicenseValidator {
    private License license;
    
    public LicenseValidator(LicenseArchive licenseContent, PublicKey key) throws LicenseManagerException, IOException {
        try {
            // A digest mismatch becomes LicenseModifiedException, a failed signature becomes
            // LicenseSignedWithWrongKeyException, and any other error becomes
            // InvalidLicenseFormatException.
            LicenseSignature.verify(licenseContent.getSignatureStream(), licenseContent.getLicenseXmlStream(), key);
        } catch (DigestException e) {
            throw new LicenseModifiedException();
        } catch (SignatureException e) {
            throw new LicenseSignedWithWrongKeyException();
        } catch (Exception e) {
            throw new InvalidLicenseFormatException();
        }
        
        // The XML stream is requested again because verify closed the one it read.
        license = LicenseXml.parse(licenseContent.getLicenseXmlStream());
    }
    
    public License validate(String productName, String featureName) throws LicenseManagerException {
        String serialNumber = null;
        Attribute attribute = license.getAttribute("serialNumber");
        if (attribute != null) {
            serialNumber = attribute.toString();
        }
        
        license.verify(productName, featureName, serialNumber);
        
        return license;
    }
}
