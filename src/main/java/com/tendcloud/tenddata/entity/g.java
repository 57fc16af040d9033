/*
 * Writes a field count of five followed by two strings, a long, an int and a boolean, in
 * declaration order, through the supplied writer.
 */
package com.tendcloud.tenddata.entity;

import java.io.IOException;

public class g implements e
{
    public String a = "";
    public String b = "";
    public long c;
    public int d;
    public boolean e;
    
    @Override
    public void a(com.tendcloud.tenddata.b.a output) throws IOException
    {        
        int fieldCount = 5; 
        
        //写结构体开始
        output.b(fieldCount);
        
        //写数据
        output.a(a);
        output.a(b);
        output.a(c);
        output.a(d);
        output.a(e);
    }
    
    @Override
    public String toString() 
    {
        return "Session{" + a + "," + b + "," + c + 
               "," + d + "," + e + "}";
    }
}
