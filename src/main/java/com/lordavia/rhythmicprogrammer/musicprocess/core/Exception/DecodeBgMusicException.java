/*
 * A checked exception, so callers must catch or declare it; its four constructors only pass the
 * message and/or cause on to Exception.
 */
package com.lordavia.rhythmicprogrammer.musicprocess.core.Exception;

public class DecodeBgMusicException extends Exception{
    public DecodeBgMusicException() {
    }

    public DecodeBgMusicException(String detailMessage) {
        super(detailMessage);
    }

    public DecodeBgMusicException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DecodeBgMusicException(Throwable throwable) {
        super(throwable);
    }
}
