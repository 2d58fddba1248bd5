package com.syvelio.at.utils.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Scanner;

public class FileUtils {

    public static String getFilePathFromLib(String name) {
        // A name holding a drive prefix such as "C:\" or "C:/" is returned unchanged; anything
        // else is resolved against the code source location.
        if (!(name.contains(":\\") || name.contains(":/"))) {
            String configFilePath = FileUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath();

            if (configFilePath.endsWith(".jar")) {
                // For a jar, the jar's directory is kept. "/opt/lib/x.jar" with "a.properties"
                // gives "/opt/lib/a.properties".
                configFilePath = configFilePath.substring(0, configFilePath.lastIndexOf('/') + 1);
            }
            configFilePath += name;
            configFilePath = configFilePath.replace("//", "/");

            if (configFilePath.contains("!")) {
                // Keeps only the text after the first "!".
                configFilePath = configFilePath.substring(configFilePath.indexOf("!") + 1);
            }

            // Only %20 is decoded; other escapes stay as they are.
            configFilePath = configFilePath.replace("%20", " ");
            // Strips the slash in front of a drive letter: "/C:/app/a" becomes "C:/app/a".
            if (!name.startsWith("/") && !name.startsWith("\\") && configFilePath.matches("/[A-Za-z]:.*")) {
                configFilePath = configFilePath.substring(1);
            }

            return configFilePath;
        }
        return name;
    }

    public static String getFilePathInDefaultDirectory(String name) {
        String path = FileUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // Keeps everything up to the first colon. "/C:/app/" gives "/C:\pardis\config\name". With
        // no colon, the prefix is empty.
        path = path.substring(0, path.indexOf(":") + 1);
        return path + "\\pardis\\config\\" + name;
    }

    public static String getFilePathENV(String name) {
        String path = System.getenv("SYVELIO_REGISTRY_ROOT_PATH");
        // When the variable is unset the path becomes File.separator alone, so the name is
        // resolved from the filesystem root.
        if (path == null) {
            path = "";
        }

        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        return path + name;
    }

    /**
     * Tries the code location, then the environment root, then the default directory, testing each
     * by opening it for reading. Returns "" when none can be opened.
     */
    public static String getFilePath(String name) {
        String path = getFilePathFromLib(name);
        try {
            System.out.println("Looking for file here : " + path);
            FileReader file = new FileReader(path);
            file.close();
            return path;
        } catch (FileNotFoundException e) {
            System.out.println("No Sucess!");
        } catch (IOException e) {
            e.printStackTrace();
        }

        path = getFilePathENV(name);
        try {

            System.out.println("Looking for file in SYVELIO_REGISTRY_ROOT_PATH environmental variable : " + path);
            FileReader file = new FileReader(path);
            file.close();
            return path;
        } catch (FileNotFoundException e) {
            System.out.println("No Sucess!");
        } catch (IOException e) {
            e.printStackTrace();
        }
        path = getFilePathInDefaultDirectory(name);

        try {

            System.out.println("Looking for file in: " + path);
            FileReader file = new FileReader(path);
            file.close();
            return path;
        } catch (FileNotFoundException e) {
            System.out.println("No Sucess!");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns null when the file cannot be found or read.
     */
    public static Properties readPropertyFile(String name) {
        String configFilePath = FileUtils.getFilePath(name);

        Properties props = new Properties();
        try {
            props.load(new FileReader(configFilePath));
            return props;
        } catch (Exception e) {
            System.out.println("[" + name + "] File Is Not Found!");
            return null;
        }
    }

    public static void fileWriter(String path, String content) {
        try {

            // Resolved through getFilePath, so only an existing file is found; otherwise the path
            // is "" and the open fails. The file is overwritten, not appended.
            String filePath = getFilePath(path);
            PrintWriter toFile = new PrintWriter(filePath);
            toFile.println(content);
            toFile.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are trimmed and blank ones dropped. Each kept line is preceded by "\n", so a non-empty
     * result starts with a newline. Returns "" when the file is missing.
     */
    public static String fileReader(String path) {

        String content = "";
        try {
            String filePath = getFilePath(path);
            Scanner fileData = new Scanner(new File(filePath));

            while (fileData.hasNextLine()) {
                String line = fileData.nextLine();
                line = line.trim();
                if (!"".equals(line)) {
                    content += "\n" + line;
                }
            }

            fileData.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return content;
    }

}
