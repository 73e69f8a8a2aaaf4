package com.zalvazo.clm;

import java.io.IOException;
import java.security.DigestException;
import java.security.PublicKey;
import java.security.SignatureException;

class LicenseValidator {
    private License license;
    
    public LicenseValidator(LicenseContent licenseContent, PublicKey key) throws LicenseManagerException, IOException {
        try {
            LicenseSignature.verify(licenseContent.getSignatureStream(), licenseContent.getLicenseStream(), key);
        } catch (DigestException e) {
            throw new LicenseModifiedException();
        } catch (SignatureException e) {
            throw new LicenseSignedWithWrongKeyException();
        } catch (Exception e) {
            throw new InvalidLicenseFormatException();
        }
        
        license = LicenseXml.parse(licenseContent.getLicenseStream());
    }
    
    public License validate(String key, String digest) throws LicenseManagerException {
        String serialNumber = null;
        Attribute attribute = license.getAttribute("serialNumber");
        if (attribute != null) {
            serialNumber = attribute.toString();
        }
        
        license.validate(key, digest, serialNumber);
        
        return license;
    }
}
