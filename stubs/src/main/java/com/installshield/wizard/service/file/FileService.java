// Stand-in for the installer framework's file service: the real file work with java.io and
// java.nio; int results are 0 on success, and a missing source throws ServiceException.
package com.installshield.wizard.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Stream;

public class FileService {
    public static final String NAME = "fileService";

    public boolean fileExists(String path) {
        return new File(path).exists();
    }

    public boolean isDirectoryWritable(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    public String getParent(String path) {
        return new File(path).getParent();
    }

    public void validateFileName(String name) throws ServiceException {
        try {
            Paths.get(name);
        } catch (InvalidPathException e) {
            throw new ServiceException("invalid file name: " + e.getMessage());
        }
    }

    public void createDirectory(String path) throws ServiceException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new ServiceException("cannot create directory " + path);
        }
    }

    public int deleteDirectory(String path) {
        File dir = new File(path);
        return dir.delete() || !dir.exists() ? 0 : 1;
    }

    public int deleteDirectory(String path, boolean onlyIfEmpty, boolean recursive) {
        File dir = new File(path);
        if (recursive && !onlyIfEmpty && dir.exists()) {
            try (Stream<Path> tree = Files.walk(dir.toPath())) {
                tree.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                return 1;
            }
        }
        return deleteDirectory(path);
    }

    public int deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete() ? 0 : 1;
    }

    public int copyFile(String source, String target, boolean overwrite) throws ServiceException {
        return transfer(source, target, overwrite, false);
    }

    public int moveFile(String source, String target, boolean overwrite) throws ServiceException {
        return transfer(source, target, overwrite, true);
    }

    private int transfer(String source, String target, boolean overwrite, boolean move) throws ServiceException {
        Path from = Paths.get(source);
        Path to = Paths.get(target);
        if (!Files.isRegularFile(from)) {
            throw new ServiceException("source not found: " + source);
        }
        if (Files.exists(to) && !overwrite) {
            return 1;
        }
        try {
            if (to.getParent() != null) {
                Files.createDirectories(to.getParent());
            }
            if (move) {
                Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
            return 0;
        } catch (IOException e) {
            throw new ServiceException("cannot copy " + source + " to " + target + ": " + e);
        }
    }

    public void copyDirectory(String source, String target, boolean processDotFiles, boolean recursive)
            throws ServiceException {
        Path from = Paths.get(source);
        if (!Files.isDirectory(from)) {
            throw new ServiceException("source directory not found: " + source);
        }
        try (Stream<Path> tree = Files.walk(from, recursive ? Integer.MAX_VALUE : 1)) {
            for (Path p : (Iterable<Path>) tree::iterator) {
                Path rel = from.relativize(p);
                if (!processDotFiles && p.getFileName().toString().startsWith(".") && !p.equals(from)) {
                    continue;
                }
                Path to = Paths.get(target).resolve(rel.toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        } catch (IOException e) {
            throw new ServiceException("cannot copy " + source + " to " + target + ": " + e);
        }
    }

    public void createAsciiFile(String path, String[] lines) throws ServiceException {
        try {
            Path file = Paths.get(path);
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.write(file, java.util.Arrays.asList(lines));
        } catch (IOException e) {
            throw new ServiceException("cannot create " + path + ": " + e);
        }
    }

    public FileAttributes getFileAttributes(String path) throws ServiceException {
        FileAttributes attrs = new FileAttributes();
        try {
            for (PosixFilePermission p : Files.getPosixFilePermissions(Paths.get(path))) {
                attrs.setAttributeState(1 << (8 - p.ordinal()), true);
            }
        } catch (IOException | UnsupportedOperationException e) {
            throw new ServiceException("cannot read attributes of " + path + ": " + e);
        }
        return attrs;
    }

    public void setFileAttributes(String path, FileAttributes attrs) throws ServiceException {
        Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
        for (PosixFilePermission p : PosixFilePermission.values()) {
            if ((attrs.getBits() & (1 << (8 - p.ordinal()))) != 0) {
                perms.add(p);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), perms);
        } catch (IOException | UnsupportedOperationException e) {
            throw new ServiceException("cannot set attributes of " + path + ": " + e);
        }
    }
}
