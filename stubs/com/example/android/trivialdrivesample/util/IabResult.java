package com.example.android.trivialdrivesample.util;

/**
 * Stand-in for the billing helper's result, written from the library's calls. Response 0 is
 * success.
 */
public class IabResult
{
    private int response;
    private String message;

    public IabResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess()
    {
        return response == 0;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    public String toString()
    {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
