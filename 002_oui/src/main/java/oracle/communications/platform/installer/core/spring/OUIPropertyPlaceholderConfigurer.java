package oracle.communications.platform.installer.core.spring;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import oui.j2ee.core.util.CoreUtils;

/**
 * This class has the ability to load properties from a file based on a system
 * property.
 */
public class OUIPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {
    private String propertyLocationSystemProperty;
    private String defaultPropertyFileName;

    /**
     * Get system property of the location of the property file that should be
     * loaded.
     *
     * @return String
     */
    public String getPropertyLocationSystemProperty() {
        return propertyLocationSystemProperty;
    }

    /**
     * Set system property of the location of the property file that should be
     * loaded.
     *
     * @param propertyLocationSystemProperty
     */
    public void setPropertyLocationSystemProperty(String propertyLocationSystemProperty) {
        this.propertyLocationSystemProperty = propertyLocationSystemProperty;
    }

    /**
     * Get defaultPropertyFileName variable
     *
     * @return String
     */
    public String getDefaultPropertyFileName() {
        return defaultPropertyFileName;
    }

    /**
     * Set the default property file name variable
     *
     * @param defaultPropertyFileName
     */
    public void setDefaultPropertyFileName(String defaultPropertyFileName) {
        this.defaultPropertyFileName = defaultPropertyFileName;
    }

    /**
     * Override to support loading the property file from the provided system
     * property.
     *
     * @param props
     * @throws IOException
     */
    @Override
    protected void loadProperties(Properties props) throws IOException {
        /**
         * The location stays null when no system property name is configured or that property is not set.
         */
        Resource location = null;

        if (!CoreUtils.isEmpty(propertyLocationSystemProperty) && System.getProperty(propertyLocationSystemProperty) != null) {
            String propertyFilePath = System.getProperties().getProperty(propertyLocationSystemProperty);

            StringBuilder pathBuilder = new StringBuilder(propertyFilePath);

            if (!CoreUtils.isEmpty(defaultPropertyFileName) && (!propertyFilePath.endsWith(defaultPropertyFileName))) {
                pathBuilder.append(File.separatorChar).append(defaultPropertyFileName);
            }

            location = new FileSystemResource(pathBuilder.toString());

            logger.info("Loading properties from: " + location);
        }

        /**
         * Hand a resolved location to the super class and load from it.
         */
        if (location != null) {
            setLocation(location);
        }
        super.loadProperties(props);
    }
}
