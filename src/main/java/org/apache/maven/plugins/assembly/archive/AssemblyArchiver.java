/*
 * Declares the contract for building one assembly archive file from an assembly model in a named
 * format, returning that file and reporting failures through three checked exception types.
 */
package org.apache.maven.plugins.assembly.archive;

import java.io.File;

import org.apache.maven.plugins.assembly.AssemblerConfigurationSource;
import org.apache.maven.plugins.assembly.InvalidAssemblerConfigurationException;
import org.apache.maven.plugins.assembly.format.AssemblyFormattingException;
import org.apache.maven.plugins.assembly.model.Assembly;

public interface AssemblyArchiver
{
    /**
     * Lookup key equal to the interface's fully qualified class name.
     */
    String ROLE = AssemblyArchiver.class.getName();

    File createArchive( Assembly assembly, String fullName, String format,
                        AssemblerConfigurationSource configSource,
                        boolean recompressZippedFiles, String finalName )
        throws ArchiveCreationException, AssemblyFormattingException, InvalidAssemblerConfigurationException;
}
