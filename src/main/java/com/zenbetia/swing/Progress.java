/*
 * Tracks progress through a sequence of weighted steps and exposes it as observable properties.
 * Weights are normalised to fractions of their total. The current step, counted from 1, and the
 * fraction done within it can only move forward, and each change is stored only if reflectiveSet
 * returns true. Every accepted change recomputes the whole-number overall percentage.
 */
package com.zenbetia.swing;

import com.zenbetia.binding.DomainModelClass;

import java.util.ArrayList;
import java.util.List;

public class Progress extends DomainModelClass
{
    public static final String PROPERTY_CURRENTSTEP = "currentStep";
    public static final String PROPERTY_CURRENTPERCENTAGE = "currentPercentage";
    public static final String PROPERTY_OVERALLPERCENTAGE = "overallPercentage";
    
    private ArrayList<Double> stepsWeights;
    
    private int currentStep;
    private double currentPercentage;
    private int overallPercentage;
    
    public Progress()
    {
        // One step of weight 1, so the overall percentage is simply that step's fraction times
        // 100.
        this(1);
    }
    
    public Progress(double ... weights)
    {
        this(toList(weights));
    }
    
    private static List<Double> toList(double ... weights)
    {
        ArrayList<Double> result = new ArrayList();
        for (double d : weights)
            result.add(d);
        return result;
    }
    
    /**
     * A weight of zero or less throws before any field is set. Example: weights 2, 3 and 5 total
     * 10 and are stored as 0.2, 0.3 and 0.5.
     */
    public Progress(List<Double> steps)
    {
        double totalWeight = 0;
        for (double d : steps)
            if (d > 0)
                totalWeight += d;
            else
                throw new IllegalArgumentException("Each weight must be > 0");
        stepsWeights = new ArrayList<>();
        for (double d : steps)
            stepsWeights.add(d/totalWeight);
        currentStep = 1;
    }

    public int getCurrentStep() 
    {
        return currentStep;
    }

    public void nextStep()
    {
        setCurrentStep(getCurrentStep() + 1);
    }

    public void setCurrentStep(int currentStep) 
    {
        // Moves only forward and never past the last step; any other value is silently ignored, so
        // with four steps nextStep on step 4 changes nothing. Entering a new step restarts its
        // fraction at 0.
        if (currentStep > this.currentStep && currentStep <= stepsWeights.size())
            if (reflectiveSet(PROPERTY_CURRENTSTEP, currentStep))
            {
                this.currentStep = currentStep;
                currentPercentage = 0.0;
                updateOverallPercentage();
            }
    }

    public double getCurrentPercentage() 
    {
        return currentPercentage;
    }

    public void setCurrentPercentage(double currentPercentage) 
    {
        // The fraction must strictly grow and stay at most 1; it can only go back to 0 through a
        // step change.
        if (currentPercentage > this.currentPercentage && currentPercentage<=1)
            if (reflectiveSet(PROPERTY_CURRENTPERCENTAGE, currentPercentage))
            {
                this.currentPercentage = currentPercentage;
                updateOverallPercentage();
            }
    }

    public int getOverallPercentage() 
    {
        return overallPercentage;
    }

    private void updateOverallPercentage()        
    {
        double newpercentage = 0;
        // Example: weights 0.1, 0.2, 0.3 and 0.4 at step 3 with fraction 0.5 give 0.1 + 0.2 + 0.5
        // × 0.3 = 0.45, stored as 45.
        for (int i=0; i<currentStep-1; i++)
            newpercentage += stepsWeights.get(i).doubleValue();
        double nextWeight = stepsWeights.get(currentStep-1).doubleValue();
        double stepPerc = currentPercentage * nextWeight;  
        newpercentage += stepPerc;      
        setOverallPercentage((int)Math.round(newpercentage * 100));
        
    }
    
    public void setOverallPercentage(int overallPercentage) 
    {
        if (reflectiveSet(PROPERTY_OVERALLPERCENTAGE, overallPercentage))
            this.overallPercentage = overallPercentage;
    }
    
    /**
     * Walks four weighted steps, raising the fraction in tenths and printing the overall
     * percentage to standard error.
     */
    public static void main(String [] args) {
        System.err.println("Debug main()");
        Progress p = new Progress(0.1, 0.2, 0.3, 0.4);
        for (int x=0; x < 4; x++) {
            for (double y = 0.1; y < 1.0; y += 0.1) {
                p.setCurrentPercentage(y);
                System.err.println(p.getOverallPercentage());
            }
            p.nextStep();
        }
    }
}
