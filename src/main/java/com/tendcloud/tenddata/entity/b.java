/*
 * Writes a field count of two followed by the two doubles, a then b, through the writer passed to
 * a().
 */
package com.tendcloud.tenddata.entity;

import java.io.IOException;

public class b implements e
{
    public double a;
    public double b;
    
    @Override
    public void a(com.tendcloud.tenddata.b.a output) throws IOException
    {
        int fieldCount = 2; 
        
        //写结构体开始
        output.b(fieldCount);
        
        //写数据
        output.a(a);
        output.a(b);
    }
    
    @Override
    public String toString() 
    {
        return "Gis{" + a + "," + b + "}";
    }
}
