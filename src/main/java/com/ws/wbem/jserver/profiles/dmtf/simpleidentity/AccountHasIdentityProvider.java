package com.ws.wbem.jserver.profiles.dmtf.simpleidentity;

import com.ws.wbem.jserver.profiles.common.GenericAssociationProvider;

import javax.cim.CIMInstance;

/**
 * A provider for the WS_AccountHasIdentity class in the DMTF SIL profile.
 */
public class AccountHasIdentityProvider extends GenericAssociationProvider
{
    /**
     * Constructor for concrete class 'AccountHasIdentityProvider'.
     */
    public AccountHasIdentityProvider()
    {   
        // The identity class is paired with the IdentityInfo role and the account class with
        // ManagedElement.
        super("WS_AccountHasIdentity",
            "WS_Identity",
            "WS_Account",
            "IdentityInfo",
            "ManagedElement",
            null,
            true);
    }
    
    /**
     * Account only associatable to equally named identities.
     */
    public boolean filterInstance(CIMInstance ci1, CIMInstance ci2)
    {
        // A null ElementName on the first instance throws NullPointerException; a null on the
        // second only makes equals return false.
        String s1 = (String)ci1.getPropertyValue("ElementName");
        String s2 = (String)ci2.getPropertyValue("ElementName");
        
        // Returns false when both names match and true for any other pair.
        return s1.equals(s2) ? false : true;
    }
    
}
