/*
 * Only EXACT exists, and it matches when the two strings are equal, case included.
 */
package me.dranovel.chatguardian.equality;

/**
 * How a word2vec classifier compares a blacklisted word with a message token: the config's
 * "equality".
 */
public enum Equality {
    EXACT;

    public boolean compare(String bannedWord, String token) {
        return bannedWord.equals(token);
    }

}
