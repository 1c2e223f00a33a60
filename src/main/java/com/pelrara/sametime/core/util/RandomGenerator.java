package com.pelrara.sametime.core.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * One random generator shared by the toolkit, for keys and ids.
 */
public class RandomGenerator
{

    private static Random c_random = new SecureRandom();

    public static Random getRandomGenerator()
    {
        return c_random;
    }
}
