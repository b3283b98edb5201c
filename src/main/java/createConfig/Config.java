package createConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 *
 * Config
 * 
 * The key=value lines of a config file, read as java.util.Properties reads them.
 * 
 */
public class Config extends Properties {

    /**
     * Reads the config file; a file that is missing or cannot be read throws the IOException.
     */
    public Config(Path configFile) throws IOException {
        try (BufferedReader configIn = Files.newBufferedReader(configFile)) {
            load(configIn);
        }
    }
}
