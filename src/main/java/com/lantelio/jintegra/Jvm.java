package com.lantelio.jintegra;

/**
 * The root object of this Java VM as COM clients see it: an exported Jvm
 * is never expired and gives no unreferenced notice.
 */
final class Jvm
{
}
