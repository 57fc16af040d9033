/*
 * An entity with no fields: it writes itself as an empty msgpack array, and its text form is just
 * its name with empty braces.
 */
package com.tendcloud.tenddata.entity;

import java.io.IOException;

public class d implements e
{
    @Override
    public void a(com.tendcloud.tenddata.b.a output) throws IOException
    {
        // No field is read, so the struct is written empty.
        int fieldCount = 0; 
        
        //写结构体开始
        output.b(fieldCount);
    }

    @Override
    public String toString() 
    {
        return "d{}";
    }
}
