/*
 * Contract for records that write themselves to the given writer.
 */
package com.tendcloud.tenddata.entity;

import java.io.IOException;

public interface e
{
    void a(com.tendcloud.tenddata.b.a output) throws IOException;
}
