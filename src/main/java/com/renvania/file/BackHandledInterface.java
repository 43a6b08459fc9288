/*
 * Contract a hosting activity implements to learn which back-handling fragment is selected.
 */
package com.renvania.file;

public  interface BackHandledInterface
{
    void setSelectedFragment(BackHandledFragment fragment);
}
