/*
 * Writes a field count of four followed by a string, a long, an int and a string, in declaration
 * order, through the supplied writer.
 */
package com.tendcloud.tenddata.entity;

import java.io.IOException;

public class c implements e
{
    public String a = "";
    public long b;
    public int c;
    public String d = "";
    
    @Override
    public void a(com.tendcloud.tenddata.b.a output) throws IOException
    {
        int fieldCount = 4; 
        
        //写结构体开始
        output.b(fieldCount);
        
        //写数据
        output.a(a);
        output.a(b);
        output.a(c);
        output.a(d);
    }
    
    @Override
    public String toString() 
    {
        return "Activity{" + a + "," + b + "," + c + "," + d + "}";
    }
}
