package com.syvelio.at.utils.log;

import java.io.Writer;

/**
 * It'll be used to manage and update loggers. This class has two members one of
 * type String and the other Writer. the name of the logger is kept in the name
 * field and its stream is in the stream field.
 *
 */
public class StringWriterTuple {

    /**
     * The resolved file name the stream was opened for, compared with the current name to decide
     * when to reopen. The constructor is package-private.
     */
    public String name;
    public Writer stream;

    StringWriterTuple(String name, Writer stream) {
        this.name = name;
        this.stream = stream;
    }
}
