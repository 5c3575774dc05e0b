package fendato.util;

/**
 * Current and historical versions of the file formats.
 */
public class FileVersions {
    /**
     * The current/latest version of reports.
     */
    public static final String REPORT = "6.0";
    /**
     * Historical versions of reports (not including the latest one).
     */
    public static final String[] HIS_REPORT = { "5.1", "5.0", "4.5", "4.4" };
    /**
     * The current/latest version of pages.
     */
    public static final String PAGE = "4.4";
    /**
     * Historical versions of pages (not including the latest one).
     */
    public static final String[] HIS_PAGE = { };
    /**
     * The current/latest version of datasources.
     */
    public static final String DATASOURCE = "6.0";
    /**
     * The current/latest version of queries of one datasource.
     */
    public static final String QUERY = "4.4";
    /**
     * Historical versions of queries of one datasource
     * (not including the latest one).
     */
    public static final String[] HIS_QUERY = { };
    /**
     * The current version of repository.
     */
    public static final String REPOSITORY = "4.4";
    /**
     * Historical versions of repository (not including the latest one).
     */
    public static final String[] HIS_REPOSITORY = { };
    /**
     * The current version of schedule.
     */
    public static final String SCHEDULE = "4.4";
    /**
     * Historical versions of schedule (not including the latest one).
     */
    public static final String[] HIS_SCHEDULE = { };
    /**
     * The current version of activity log.
     */
    public static final String ACTIVITY_LOG = "4.4";
    /**
     * Historical versions of activity log (not including the latest one).
     */
    public static final String[] HIS_ACTIVITY_LOG = { };
    /**
     * The current version of security.
     */
    public static final String SECURITY = "4.4";
    /**
     * Historical versions of security (not including the latest one).
     */
    public static final String[] HIS_SECURITY = { };
    
    /**
     * The current version of portal.
     */
    public static final String PORTAL_REPOSITORY = "4.4";
    /**
     * Historical versions of portal (not including the latest one).
     */
    public static final String[] HIS_PORTAL_REPOSITORY = { };
    /**
     * Themes are at version 5.0 while the other portal formats remain at 4.4.
     */
    public static final String PORTAL_THEMES="5.0";
    public static final String[] HIS_PORTAL_THEMES = { };
    public static final String PORTAL_SKIN = "4.4";
    public static final String[] HIS_PORTAL_SKIN = { };

    /**
     * The current version of file index file.
     */
    public static final String FILE_INDEX = "4.4";
    /**
     * Historical versions of file index file (not including the latest one).
     */
    public static final String[] HIS_FILE_INDEX = { };
}
