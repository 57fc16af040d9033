/*
 * Writes a field count of three, then two strings and an int, in declaration order, through the
 * writer passed to a().
 */
package com.tendcloud.tenddata.entity;

import java.io.IOException;

public class a implements e
{
    public String a = "";
    public String b = "";
    public int c;
    
    @Override
    public void a(com.tendcloud.tenddata.b.a output) throws IOException
    {
        int fieldCount = 3; 
        
        //写结构体开始
        output.b(fieldCount);
        
        //写数据
        output.a(a);
        output.a(b);
        output.a(c);
    }

    @Override
    public String toString() 
    {
        return "AppEvent{" + a + "," + b + "," + c + "}";
    }
}
