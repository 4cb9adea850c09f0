/*
 * Checks FilterHelper.createFilter by type: 1 gives a new b on each call, 2 gives a c, 0 gives a
 * plain GPUImageFilter, and an unknown type such as 9 hands back the very filter the previous call
 * made.
 */
package com.mellario.idphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.b;
import jp.co.cyberagent.android.gpuimage.c;

import org.junit.Test;

public class FilterHelperTest {

    @Test
    public void typesOneAndTwoMakeNewFiltersZeroAPlainOneUnknownKeepsThePrevious() {
        GPUImageFilter one = FilterHelper.createFilter(1);
        assertTrue(one instanceof b);
        assertNotSame(one, FilterHelper.createFilter(1));

        GPUImageFilter two = FilterHelper.createFilter(2);
        assertTrue(two instanceof c);
        // This holds only because the call just before was type 2.
        assertSame(two, FilterHelper.createFilter(9));
        assertEquals(GPUImageFilter.class, FilterHelper.createFilter(0).getClass());
    }
}
