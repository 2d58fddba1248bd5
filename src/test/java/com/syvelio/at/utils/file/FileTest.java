package com.syvelio.at.utils.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTest {

    @Test
    void fileLoggerWritesQueuedLinesInTheBackground(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("app.log");
        FileLogger logger = new FileLogger(log.toString(), 10);
        logger.log("first line");
        logger.log(new IllegalStateException("broken"));
        String text = "";
        // Up to 100 polls of 50 ms, about 5 s, for the background writer to reach the exception.
        for (int i = 0; i < 100 && !text.contains("broken"); i++) {
            Thread.sleep(50);
            // The file may not exist before the first write.
            text = log.toFile().exists() ? Files.readString(log) : "";
        }
        logger.cancel();
        // Each entry starts with a yyyy/MM/dd HH:mm:ss stamp. The exception line is followed by
        // its stack trace.
        assertTrue(text.matches("(?s)\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\]:first line\n"
                + "\\[[^\\]]+\\]:java.lang.IllegalStateException: broken\n\tat .*"), text);
    }

    @Test
    void fileUtilsFindsReadsAndRewritesAFileInTheLibraryFolder() throws Exception {
        String name = "file-test.properties";
        File file = new File(FileUtils.getFilePathFromLib(name));
        // The library folder resolves to target/classes under the working directory.
        assertEquals(new File("target/classes", name).getAbsoluteFile(), file);
        Files.writeString(file.toPath(), "colour=blue\n\nsize = 3\n");
        try {
            assertEquals(file.getPath(), FileUtils.getFilePath(name));
            assertEquals("blue", FileUtils.readPropertyFile(name).getProperty("colour"));
            // fileReader starts with a newline, drops the blank line and drops the trailing
            // newline.
            assertEquals("\ncolour=blue\nsize = 3", FileUtils.fileReader(name));
            FileUtils.fileWriter(name, "colour=red");
            assertEquals("red", FileUtils.readPropertyFile(name).getProperty("colour"));
        } finally {
            file.delete();
        }
        // Once the file is deleted, an unknown name gives an empty path.
        assertEquals("", FileUtils.getFilePath(name));
    }

    @Test
    void fileUtilsFindsAFileUnderTheRegistryRootPath() throws Exception {
        // Requires SYVELIO_REGISTRY_ROOT_PATH to be set in the environment.
        File file = new File(System.getenv("SYVELIO_REGISTRY_ROOT_PATH"), "registry-test.properties");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "colour=green\n");
        try {
            assertEquals(file.getPath(), FileUtils.getFilePath(file.getName()));
            assertEquals("green", FileUtils.readPropertyFile(file.getName()).getProperty("colour"));
        } finally {
            file.delete();
        }
    }
}
