/*
 * Collects values into one in-memory msgpack buffer: integers, doubles, booleans, strings, binary
 * data and entities. An entity writes itself by calling back into this writer. A struct or list is
 * an array header giving its length, followed by exactly that many values in order. a() returns
 * the bytes packed so far, and the writer stays usable afterwards.
 */
package com.tendcloud.tenddata.b;

import com.tendcloud.tenddata.entity.e;

import java.io.IOException;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

/**
 * 数据输出: the msgpack writer the entities write themselves to.
 */
public class a
{
    /**
     * One buffer per writer, growing as values are packed; nothing is ever cleared.
     */
    private final MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();

    /**
     * An array header: a struct's field count, or a list's size.
     */
    public void b(int size) throws IOException
    {
        // The header only announces size values; the caller must write that many next, or the
        // bytes after it are read out of step.
        packer.packArrayHeader(size);
    }

    public void a(long value) throws IOException
    {
        packer.packLong(value);
    }

    public void a(int value) throws IOException
    {
        packer.packInt(value);
    }

    public void a(double value) throws IOException
    {
        packer.packDouble(value);
    }

    public void a(boolean value) throws IOException
    {
        packer.packBoolean(value);
    }

    /**
     * A null string is written as nil.
     */
    public void a(String value) throws IOException
    {
        if (value == null)
            packer.packNil();
        else
            packer.packString(value);
    }

    public void a(byte[] value) throws IOException
    {
        // A binary value is its length header followed by the raw bytes; an empty array writes
        // only the header.
        packer.packBinaryHeader(value.length);
        packer.writePayload(value);
    }

    public void a(e entity) throws IOException
    {
        // Hands the writer to the entity, which packs its own header and fields.
        entity.a(this);
    }

    /**
     * Everything written so far.
     */
    public byte[] a()
    {
        return packer.toByteArray();
    }
}
