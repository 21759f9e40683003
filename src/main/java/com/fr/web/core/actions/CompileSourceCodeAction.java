/*
 * Reads Java source text from the request body as UTF-8, hands it to the current environment's
 * compilerSourceCode, and writes the resulting JavaCompileInfo back as UTF-8 JSON, answered per
 * user through actionCMD4User under the command name from getCMD.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.general.http.HttpClient;
import com.fr.stable.JavaCompileInfo;
import com.fr.web.remoteuser.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompileSourceCodeAction extends UserActionCMD {
    /**
     * 服务器端，编译源代码
     */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object userID) throws Exception {
        InputStream in = HttpClient.getInputStream(req);
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

        StringBuilder javaSB = new StringBuilder();
        String s;
        // readLine strips line endings, so each line gets the platform separator appended again;
        // without it the whole source would reach the compiler as a single line.
        while ((s = br.readLine()) != null) {
            javaSB.append(s).append(System.getProperty("line.separator"));
        }

        JavaCompileInfo js = FRContext.getCurrentEnv().compilerSourceCode(javaSB.toString());
        PrintWriter printWriter;
        try {
            printWriter = WebUtils.createPrintWriter(res, "UTF-8");
            printWriter.print(js.createJSON().toString());
            printWriter.flush();
            printWriter.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * cmd 命令
     *
     * @return cmd
     */
    public String getCMD() {
        return "design_compile_source_code";
    }
}
