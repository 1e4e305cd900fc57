/*
 * Public final class that declares no fields or methods.
 */
package com.tencent.isux.psplay;

public final class EmptyResourceHolder
{
}
