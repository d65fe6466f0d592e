// Stand-in for the installer framework's file attributes: the Unix permission bits (511 is
// rwxrwxrwx).
package com.installshield.util;

public class FileAttributes {
    private int bits;

    public void setAttributeState(int mask, boolean on) {
        bits = on ? (bits | mask) : (bits & ~mask);
    }

    public int getBits() {
        return bits;
    }

    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 8; i >= 0; i--) {
            s.append((bits & (1 << i)) != 0 ? "rwx".charAt((8 - i) % 3) : '-');
        }
        return s.toString();
    }
}
