package fendato.util;

import java.util.Properties;

/**
 * The table of localized messages of a catalog (see UserCatalog): message
 * keys mapped to the text of one locale.
 */
public class InetProperties extends Properties {
}
