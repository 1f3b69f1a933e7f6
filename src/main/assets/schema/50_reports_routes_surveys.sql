-- Reports and targets, routes (visits), GPS log and surveys. The definitions, reports, targets
-- and surveys come from the central system through replication; the device writes report
-- requests, routes and their details, the GPS log and survey results. dbo_Route,
-- dbo_RouteDetail, dbo_GeolocationLog and dbo_SurveyResult are in 00_core.sql.
-- Dates are text yyyy-MM-dd HH:mm:ss.SSS.

-- A report defined in the central system; NameValue1/NameValue2 name its value columns.
CREATE TABLE IF NOT EXISTS dbo_Report (
    ReportId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT,
    NameValue1 TEXT,
    NameValue2 TEXT
);

-- The rows of a report computed by the server ("Dane do wykresów i raportów").
CREATE TABLE IF NOT EXISTS dbo_ReportValues (
    ReportValuesId INTEGER NOT NULL PRIMARY KEY,
    ReportId INTEGER,
    Name TEXT,
    Value1 REAL,
    Value2 REAL,
    Percent REAL
);

-- The user's order of a report: Status is a RepRequestStatus (0 not requested, 1 requested,
-- 2 ready); the requested rows (status 1) are sent by the next synchronisation.
CREATE TABLE IF NOT EXISTS dbo_ReportRequest (
    UserId INTEGER NOT NULL,
    ReportId INTEGER NOT NULL,
    DateFrom TEXT,
    DateTo TEXT,
    Status INTEGER,
    PRIMARY KEY (UserId, ReportId)
);

-- A sales target of the user for a period.
CREATE TABLE IF NOT EXISTS dbo_Target (
    TargetId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT,
    TargetValue REAL,
    CurrentValue REAL,
    DateFrom TEXT,
    DateTo TEXT
);

-- A survey, its questions and the answers of each question. QuestionYesId/QuestionNoId lead to
-- the question shown after a yes (selected) or no answer; SurveyAnswerTypeId is a SurveyAnswerType.
CREATE TABLE IF NOT EXISTS dbo_Survey (
    SurveyId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT
);

CREATE TABLE IF NOT EXISTS dbo_SurveyQuestion (
    SurveyQuestionId INTEGER NOT NULL PRIMARY KEY,
    SurveyId INTEGER,
    Question TEXT,
    Sequence INTEGER
);

CREATE TABLE IF NOT EXISTS dbo_SurveyAnswer (
    SurveyAnswerId INTEGER NOT NULL PRIMARY KEY,
    SurveyQuestionId INTEGER,
    Name TEXT,
    SurveyAnswerTypeId INTEGER,
    QuestionYesId INTEGER,
    QuestionNoId INTEGER,
    Sequence INTEGER
);

-- The answers of a survey result (dbo_SurveyResult), one row per answered answer.
CREATE TABLE IF NOT EXISTS dbo_SurveyResultDetail (
    SurveyResultId INTEGER NOT NULL,
    SurveyAnswerId INTEGER NOT NULL,
    Value TEXT,
    BinaryValue BLOB,
    PRIMARY KEY (SurveyResultId, SurveyAnswerId)
);
