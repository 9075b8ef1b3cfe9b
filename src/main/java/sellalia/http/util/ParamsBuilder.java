/*
 * Collects request parameters in an ArrayList. Each nested FileParams entry holds a key together
 * with a text value or a file, and every add method overwrites its one field and returns the same
 * entry, so calls can be chained.
 */
package sellalia.http.util;

import java.io.File;
import java.util.ArrayList;

/**
 * 类ParamsBuilder.java的实现描述：组织请求参数;
 */
public class ParamsBuilder<FileParams> extends ArrayList<FileParams> {

    /**
     * Nothing links the three fields: an entry may carry a value, a file, both or neither, and
     * calling an add method again replaces the earlier value.
     */
    public static final class FileParams {
        private String key;
        private String value;
        private File file;

        public String getValue() {
            return value;
        }

        public FileParams addValue(String value) {
            this.value = value;
            return this;
        }

        public File getFile() {
            return file;
        }

        public FileParams addFile(File file) {
            this.file = file;
            return this;
        }

        /**
         * new File only builds a path object and does not check that the file exists.
         */
        public FileParams addFile(String fileName) {
            this.file = new File(fileName);
            return this;
        }

        public String getKey() {
            return key;
        }

        public FileParams addKey(String key) {
            this.key = key;
            return this;
        }
    }
}
