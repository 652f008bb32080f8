// Stand-in for the platform class kd.bos.i18n.api.telephone.TelephoneService: telephone-number checks.
package kd.bos.i18n.api.telephone;

import java.util.Map;

public interface TelephoneService {
    /** For each country number (region code such as "CN"), "true" or "false": whether the number is valid there. */
    Map<String, String> verifyTelephoneNumberFormat(String telephoneNumber, String[] countryNumbers);
}
