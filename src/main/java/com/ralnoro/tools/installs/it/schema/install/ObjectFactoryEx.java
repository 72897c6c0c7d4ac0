package com.ralnoro.tools.installs.it.schema.install;

import com.ralnoro.tools.installs.it.schema.install.gen.ObjectFactory;

/**
 * Makes the unmarshaller build the classes of this package in place of the generated ones they
 * extend (SchemaUtils hands it to the Project unmarshaller).
 */
public class ObjectFactoryEx extends ObjectFactory {

    @Override
    public Copy createCopy() {
        return new Copy();
    }

    @Override
    public Delete createDelete() {
        return new Delete();
    }

    @Override
    public RunFileUtility createRunFileUtility() {
        return new RunFileUtility();
    }

    @Override
    public EmbedJava createEmbedJava() {
        return new EmbedJava();
    }

    @Override
    public BatchRegistration createBatchRegistration() {
        return new BatchRegistration();
    }

    @Override
    public Dde createDde() {
        return new Dde();
    }

    @Override
    public RunSASJob createRunSASJob() {
        return new RunSASJob();
    }
}
