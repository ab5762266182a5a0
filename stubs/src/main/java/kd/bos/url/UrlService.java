/*
 * Stand-in for the host's URL service: the domain context URL comes from the system property
 * standin.domainContextUrl, by default a local address.
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("standin.domainContextUrl", "http://localhost:8080/ierp");
    }
}
